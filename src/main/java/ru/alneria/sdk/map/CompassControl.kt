/*
 * Shows a button that turns against the map bearing and fades in while the map is not north-up.
 * attachToMap creates the model, routes clicks to it and subscribes to bearing updates.
 * detachFromMap closes the model and the subscription and clears the list, so a later attach
 * starts fresh.
 */
package ru.alneria.sdk.map

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton

import androidx.annotation.LayoutRes

import ru.alneria.sdk.DGis
import ru.alneria.sdk.Global
import ru.alneria.sdk.R
import ru.alneria.sdk.ui.FadeAnimator

/**
 * Кнопка возвращения карты в положение север-вверху. Появляется при повороте карты.
 *
 */
open class CompassControl @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0,
    @LayoutRes layoutRes: Int = R.layout.dgis_compass_control
) : MapControl(context, attrs, defStyle) {

    private val closeables = mutableListOf<AutoCloseable>()
    private val control: View
    private val fadeAnimator: FadeAnimator

    init {
        FrameLayout.inflate(context, layoutRes, this)

        control = getChildAt(0) as ImageButton

        if (!isInEditMode) {
            control.visibility = View.INVISIBLE
        }
        fadeAnimator = FadeAnimator(
            control
        )
    }

    override fun attachToMap(map: Map) {
        // The `use` block closes the events source returned by setupBssEventsSourceFromSdk right
        // after the model is built, while the model itself is kept.
        val model = Global.setupBssEventsSourceFromSdk(context = DGis.context()).use {
            CompassControlModel(map)
        }
        control.setOnClickListener { model.onClicked() }
        closeables.add(model)
        closeables.add(model.bearingChannel.connect {
            // The bearing is negated, so a bearing of 30 turns the icon by -30, and any nonzero
            // bearing shows the button.
            control.rotation = -it.value.toFloat()
            fadeAnimator.setVisible(it.value != 0.0)
        })
    }

    override fun detachFromMap(map: Map) {
        control.setOnClickListener(null)
        closeables.forEach { it.close() }
        closeables.clear()
    }
}
