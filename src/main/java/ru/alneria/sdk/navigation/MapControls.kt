/*
 * A panel of map buttons that hides itself after 20 seconds without touches and shows only as many
 * hideable buttons as fit in its height. Touches, camera state changes and the hide timer all end
 * in setVisible, which fades the whole panel and publishes the state through visibilityChannel.
 * updateControlsVisibility reserves height for the follow and compass controls and fits the other
 * buttons in list order. It runs again when either flag changes and after every layout pass,
 * because view heights are only known after layout.
 */
package ru.alneria.sdk.navigation

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import ru.alneria.sdk.MutableStatefulChannel
import ru.alneria.sdk.R
import ru.alneria.sdk.StatefulChannel
import ru.alneria.sdk.map.CameraChangeReason
import ru.alneria.sdk.map.CameraState
import ru.alneria.sdk.map.Map
import ru.alneria.sdk.map.MapControl
import ru.alneria.sdk.map.statefulChanges
import ru.alneria.sdk.ui.FadeAnimator

internal class MapControls @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : MapControl(context, attrs, defStyle) {
    var isAddRoadEventButtonVisible: Boolean = false
        set(value) {
            if (field == value) {
                return
            }

            field = value
            updateControlsVisibility()
        }

    var isTrafficAndParkingControlHidden: Boolean = false
        set(value) {
            if (field == value) {
                return
            }

            field = value
            updateControlsVisibility()
        }

    private var map: Map? = null
    private val closeables = mutableListOf<AutoCloseable>()
    /**
     * Runs on the main looper, so the delayed hide runs on the UI thread.
     */
    private val hideHandler = Handler(Looper.getMainLooper())

    private val _visibilityChannel = MutableStatefulChannel(true)
    val visibilityChannel: StatefulChannel<Boolean> = _visibilityChannel

    private val addEventButton: View
    private val fadeAnimator: FadeAnimator
    private val trafficAndParkingControl: View
    /**
     * Order matters: the fitting loop gives space to zoom first, then the add-event button, then
     * traffic and parking.
     */
    private val hideableControls: List<View>
    private val unhideableControls: List<View>

    init {
        inflate(context, R.layout.dgis_navigator_map_controls, this)

        addEventButton = findViewById(R.id.dgisNavigatorAddEventButton)
        fadeAnimator = FadeAnimator(getChildAt(0))

        trafficAndParkingControl = findViewById(R.id.dgisNavigatorTrafficAndParkingControl)

        val zoomControl: View = findViewById(R.id.dgisNavigatorZoomControl)
        hideableControls = listOf(zoomControl, addEventButton, trafficAndParkingControl)

        unhideableControls = listOf<View>(
            findViewById(R.id.dgisNavigatorFollowControl),
            findViewById(R.id.dgisNavigatorCompassControl)
        )

        updateControlsVisibility()
        // The hide countdown starts at construction, before any map is attached.
        scheduleHide()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            setVisible(true)
            scheduleHide()
        }
        // Returning false lets the touch pass to the views below; by Android rules the view then
        // gets no further events of that gesture, so only ACTION_DOWN is handled.
        return false
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // Posted instead of run inline, so the recount uses the heights from the layout that just
        // finished.
        post {
            updateControlsVisibility()
        }
    }

    private fun updateControlsVisibility() {
        var heightLeft = height

        // Follow and compass are never hidden, so their heights are subtracted first.
        unhideableControls.forEach { heightLeft -= it.height }

        hideableControls.forEach {
            when {
                it == addEventButton -> {
                    if (!isAddRoadEventButtonVisible) {
                        it.visibility = View.GONE
                        return@forEach
                    }
                    // Comparing with false means a detached map (null) does not hide the button;
                    // only an attached map that reports no road event source does.
                    if (map?.roadEventSourceExists == false) {
                        it.visibility = View.GONE
                        return@forEach
                    }
                }
                it == trafficAndParkingControl -> {
                    if (isTrafficAndParkingControlHidden) {
                        // Made INVISIBLE, not GONE, and returns before its height is subtracted.
                        it.visibility = View.INVISIBLE
                        return@forEach
                    }
                }
            }

            // Example: panel 600, unhideable 100 and 100, so heightLeft is 400. Zoom 200 fits,
            // leaving 200; add-event 150 fits, leaving 50; traffic 100 does not fit and becomes
            // GONE.
            if (it.height <= heightLeft) {
                it.visibility = View.VISIBLE
                heightLeft -= it.height
            } else {
                it.visibility = View.GONE
                // Setting -1 makes every later button GONE too, even a smaller one, so buttons are
                // dropped from the end of the list.
                heightLeft = -1
            }
        }
    }

    override fun attachToMap(map: Map) {
        this.map = map
        val camera = map.camera

        closeables += camera
        closeables += camera.statefulChanges(CameraChangeReason.STATE) { camera.state }
            .connect {
                // While the camera is BUSY the panel stays shown with no pending hide; any other
                // state restarts the 20-second countdown.
                if (it == CameraState.BUSY) {
                    setVisible(true)
                    hideHandler.removeCallbacksAndMessages(null)
                } else {
                    scheduleHide()
                }
            }
    }

    override fun detachFromMap(map: Map) {
        this.map = null
        // Cancels a pending hide so that it cannot fire after detach.
        hideHandler.removeCallbacksAndMessages(null)
        closeables.forEach { it.close() }
        closeables.clear()
    }

    private fun scheduleHide() {
        hideHandler.removeCallbacksAndMessages(null)
        // All callbacks are removed first, so only one hide is ever pending. The delay is 20 000
        // milliseconds.
        hideHandler.postDelayed({ setVisible(false) }, 20_000)
    }

    /**
     * The animator and the channel are always updated together, so visibilityChannel reflects the
     * last visibility the panel was given.
     */
    private fun setVisible(visible: Boolean) {
        fadeAnimator.setVisible(visible)

        _visibilityChannel.value = visible
    }
}
