/*
 * Provides zoom-in and zoom-out buttons driven by a ZoomControlModel. attachToMap creates the
 * model and links each button to it: the model's enabled state sets the button's enabled flag, and
 * touches report the pressed state back to the model. The model and every subscription are kept in
 * closeables, so that detachFromMap can close them and then clear the list.
 */
package ru.alneria.sdk.navigation

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import ru.alneria.sdk.DGis
import ru.alneria.sdk.Global
import ru.alneria.sdk.R
import ru.alneria.sdk.map.Map
import ru.alneria.sdk.map.MapControl
import ru.alneria.sdk.map.ZoomControlButton
import ru.alneria.sdk.map.ZoomControlModel

/** Элемент управления масштабом - [+/-] */
class ZoomControl @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : MapControl(context, attrs, defStyle) {

    private val closeables = mutableListOf<AutoCloseable>()
    private val zoomInButton: View
    private val zoomOutButton: View

    init {
        inflate(context, R.layout.dgis_navigator_zoom_control, this)

        // Clips the inflated root to its outline, so its children are drawn only inside that
        // outline.
        getChildAt(0).apply {
            clipToOutline = true
        }

        zoomInButton = findViewById(R.id.dgisNavigatorZoomInButton)
        zoomOutButton = findViewById(R.id.dgisNavigatorZoomOutButton)
    }

    override fun attachToMap(map: Map) {
        // The model is created while the SDK's BSS events source is set up
        val model = Global.`$setupBssEventsSourceFromSdk`(DGis.context()).use {
            ZoomControlModel(map)
        }
        closeables.add(model)
        attachButton(model, zoomInButton, ZoomControlButton.ZOOM_IN)
        attachButton(model, zoomOutButton, ZoomControlButton.ZOOM_OUT)
    }

    private fun attachButton(
        model: ZoomControlModel,
        v: View,
        button: ZoomControlButton
    ) {
        // The pressed state is cleared when a button becomes disabled, because Android does not
        // pass touches to the listener of a disabled view. Without this, the ACTION_UP that would
        // release the button might never arrive.
        closeables.add(model.isEnabled(button).connect { enabled ->
            v.isEnabled = enabled
            if (!enabled) {
                model.setPressed(button, false)
            }
        })
        v.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    model.setPressed(button, true)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    model.setPressed(button, false)
                }
            }
            // Returning false leaves the event unconsumed, so the view still runs its own touch
            // handling.
            false
        }
    }

    override fun detachFromMap(map: Map) {
        // The touch listeners are removed first, so no touch reaches the model while it is being
        // closed.
        zoomInButton.setOnTouchListener(null)
        zoomOutButton.setOnTouchListener(null)
        closeables.forEach {
            it.close()
        }
        closeables.clear()
    }
}
