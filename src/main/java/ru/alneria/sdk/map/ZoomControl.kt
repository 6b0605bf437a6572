/*
 * Map control with two zoom buttons, whose layout is inflated at construction. attachToMap builds
 * a ZoomControlModel and wires each button both ways: the model's enabled channel drives the
 * button, and touch down, up and cancel set the model's pressed flag. detachFromMap undoes this
 * and closes the model.
 */
package ru.alneria.sdk.map

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import ru.alneria.sdk.DGis
import ru.alneria.sdk.R
import ru.alneria.sdk.setupBssEventsSourceFromSdk

/** Кнопки управления мастштабом карты */
public class ZoomControl @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : MapControl(context, attrs, defStyle) {
    init {
        FrameLayout.inflate(context, R.layout.dgis_zoom_control, this)
    }

    private val closeables = mutableListOf<AutoCloseable>()
    private var model: ZoomControlModel? = null

    override fun attachToMap(map: Map) {
        // The model is built inside the scope returned by setupBssEventsSourceFromSdk, and use
        // closes that scope as soon as construction returns.
        model = DGis.context().setupBssEventsSourceFromSdk().use {
            ZoomControlModel(map)
        }

        attachButton(R.id.dgis_zoom_in, ZoomControlButton.ZOOM_IN)
        attachButton(R.id.dgis_zoom_out, ZoomControlButton.ZOOM_OUT)
    }

    private fun attachButton(id: Int, button: ZoomControlButton) {
        // This assertion holds because attachButton is called only from attachToMap, after model
        // has been assigned.
        val model = model!!
        val imageButton = findViewById<ImageButton>(id)
        closeables.add(model.isEnabled(button).connect { enabled ->
            imageButton.isEnabled = enabled
            if (!enabled) {
                // A button disabled while held gets no later up event, so its pressed state is
                // cleared here.
                model.setPressed(button, false)
            }
        })
        imageButton.setOnTouchListener(View.OnTouchListener { _, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    model.setPressed(button, true)
                }
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                    model.setPressed(button, false)
                }
            }
            // Returning false leaves the event unconsumed, so the ImageButton keeps its own press
            // and click handling.
            false
        })
    }

    override fun detachFromMap(map: Map) {
        findViewById<ImageButton>(R.id.dgis_zoom_in).setOnTouchListener(null)
        findViewById<ImageButton>(R.id.dgis_zoom_out).setOnTouchListener(null)

        // Closing the connections before the model stops enabled-state callbacks from reaching a
        // closed model.
        closeables.forEach { it.close() }
        closeables.clear()
        model?.close()
    }
}
