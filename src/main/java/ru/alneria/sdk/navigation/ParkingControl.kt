/*
 * Map control view showing a parking button that toggles parking visibility through a
 * ParkingControlModel. The layout is inflated at construction. attachToMap creates the model and
 * mirrors its enabled state into the button's activated state. detachFromMap resets the button,
 * closes that subscription and drops the model.
 */
package ru.alneria.sdk.navigation

import android.content.Context
import android.util.AttributeSet
import android.view.View

import ru.alneria.sdk.DGis
import ru.alneria.sdk.Global
import ru.alneria.sdk.R
import ru.alneria.sdk.map.Map
import ru.alneria.sdk.map.MapControl
import ru.alneria.sdk.map.ParkingControlModel

class ParkingControl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : MapControl(context, attrs, defStyle) {

    private var model: ParkingControlModel? = null
    private val closeables: MutableList<AutoCloseable> = mutableListOf()

    private val control: View
    private val parkingButton: View

    init {
        inflate(context, R.layout.dgis_navigator_parking_control, this)
        control = getChildAt(0).apply {
            // model is null before attachToMap and after detachFromMap, so the safe call turns
            // clicks in those periods into no-ops.
            setOnClickListener { model?.toggleParkingsVisibility() }
            clipToOutline = true
        }
        parkingButton = findViewById(R.id.dgisNavigatorParkingButton)
    }

    override fun attachToMap(map: Map) {
        val model = Global.`$setupBssEventsSourceFromSdk`(DGis.context()).use { ParkingControlModel(map) }
        // The connection handle is stored in closeables so that detachFromMap can close it and
        // stop further state updates.
        closeables.add(model.isEnabledChannel().connect {isEnabled ->
            parkingButton.isActivated = isEnabled
        })
        this.model = model
    }

    override fun detachFromMap(map: Map) {
        parkingButton.isActivated = false
        parkingButton.setOnTouchListener(null)
        closeables.forEach(AutoCloseable::close)
        closeables.clear()
        model = null
    }
}
