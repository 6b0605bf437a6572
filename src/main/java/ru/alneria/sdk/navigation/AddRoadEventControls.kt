/*
 * Overlay that lets the user add a road event at the map centre. show saves the camera position
 * point, moves it to the centre, inflates the button, marker and card, and binds them to one
 * AddRoadEventCardModel. Everything show opens goes into closeables, and hide closes it all and
 * restores the camera. cardHeightChannel publishes how much of the control the card covers, so
 * other views can make room for it.
 */
package ru.alneria.sdk.navigation

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlin.math.max
import ru.alneria.sdk.DGis
import ru.alneria.sdk.MutableStatefulChannel
import ru.alneria.sdk.R
import ru.alneria.sdk.StatefulChannel
import ru.alneria.sdk.map.CameraPositionPoint
import ru.alneria.sdk.map.Map
import ru.alneria.sdk.map.MapControl
import ru.alneria.sdk.road_events.AddEventResult
import ru.alneria.sdk.road_events.AddRoadEventCardModel
import ru.alneria.sdk.road_events.AddRoadEventControl
import ru.alneria.sdk.road_events.RoadEventManager

/** Контролы для добавления события на карте */
internal class AddRoadEventControls @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : MapControl(context, attrs, defStyle) {

    private val closeables = mutableListOf<AutoCloseable>()
    private var map: Map? = null
    /**
     * Set by show and restored by hide, but never cleared. A hide without a preceding show
     * restores the last saved point, if there is one.
     */
    private var prevPositionPoint: CameraPositionPoint? = null

    private var card: View? = null
    /**
     * Pixels of the control's bottom covered by the card; 0 while no card is shown.
     */
    private val _cardHeightChannel = MutableStatefulChannel(0)
    public val cardHeightChannel: StatefulChannel<Int> = _cardHeightChannel

    public fun show() {
        // show is a no-op until attachToMap has supplied a map.
        val map = map ?: return

        map.camera.use {
            prevPositionPoint = it.positionPoint
            it.processMovementAndStop()
            it.positionPoint = CameraPositionPoint(0.5f, 0.5f)
        }

        FrameLayout.inflate(context, R.layout.dgis_navigator_add_road_event_controls, this)

        val roadEventManager = RoadEventManager.instance(DGis.context())
        // The manager, the model and the result subscription all go into closeables, so one hide
        // releases them together.
        closeables.add(roadEventManager)
        val model =
            AddRoadEventCardModel(
                roadEventManager,
                map
            )
        closeables.add(model)
        closeables.add(model.resultChannel.connect { onResult(it) })

        findViewById<AddRoadEventControl>(R.id.dgisNavigatorAddRoadEventButton).setModel(model)
        findViewById<AddRoadEventControl>(R.id.dgisNavigatorAddRoadEventMarker).setModel(model)

        val card = findViewById<AddRoadEventControl>(R.id.dgisNavigatorAddRoadEventCard)

        card.setModel(model)
        initBottomSheet(card)
        hideOnBackPressed(card)

        this.card = card
    }

    public fun hide() {
        // card is cleared before updateCardHeight, so the channel drops to 0.
        card = null
        removeAllViews()
        updateCardHeight()

        closeables.forEach { it.close() }
        closeables.clear()

        // The camera is restored only if the map is still valid. detachFromMap calls hide before
        // it clears map.
        map?.takeIf { it.isValid }?.run {
            camera.use { camera ->
                prevPositionPoint?.also { camera.positionPoint = it }
            }
        }
    }

    private fun onResult(result: AddEventResult) {
        val messageRes = if (result.isEvent) {
            R.string.dgis_navi_alert_has_been_added
        } else {
            R.string.dgis_navi_failed_to_add_alert
        }

        Toast.makeText(context, context.getString(messageRes), Toast.LENGTH_SHORT).show()

        // Only a successful add closes the overlay; on failure the toast appears and the card
        // stays open.
        if (result.isEvent) {
            hide()
        }
    }

    private fun initBottomSheet(card: View) {
        val bottomSheetBehavior = BottomSheetBehavior.from(card)

        // The card starts hidden and is expanded in a post, after the view has been laid out.
        // updateCardHeight runs there too, because the card's position is known only after layout.
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        post {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            updateCardHeight()
        }

        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Dragging the sheet down until it is hidden closes the whole overlay, not just
                // the card.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    hide()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                updateCardHeight()
            }
        })

        // Any layout change of the inflated root also refreshes the published height.
        getChildAt(0).viewTreeObserver.addOnGlobalLayoutListener { updateCardHeight() }
    }

    private fun hideOnBackPressed(card: View) {
        card.isFocusableInTouchMode = true
        card.requestFocus()
        card.setOnKeyListener { _, keycode, event ->
            if (event.action == KeyEvent.ACTION_UP && keycode == KeyEvent.KEYCODE_BACK) {
                hide()
                return@setOnKeyListener true
            }
            false
        }
    }

    override fun attachToMap(map: Map) {
        this.map = map
    }

    override fun detachFromMap(map: Map) {
        hide()
        this.map = null
    }

    private fun updateCardHeight() {
        val card = card
        // The value is the control's bottom minus the card's top, in window coordinates. For
        // example, a control at y 1000 with height 800 ends at 1800; a card top at 1500 gives 300.
        // A card lying below 1800 gives a negative number, which max clamps to 0.
        _cardHeightChannel.value = if (card != null) max(0, globalY + height - card.globalY) else 0
    }
}

/** Координата Y вида в окне. */
private val View.globalY: Int
    get() {
        // getLocationInWindow fills the array as [x, y], so index 1 is the Y coordinate.
        val location = IntArray(2)
        getLocationInWindow(location)
        return location[1]
    }
