/*
 * Shows a my-location button on the map and keeps it in sync with a native MyLocationControlModel.
 * attachToMap builds the model, subscribes the button's enabled and activated state to the model's
 * channels and forwards clicks. detachFromMap undoes that by closing everything gathered in
 * closeables.
 */
package ru.alneria.sdk.map

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageButton
import ru.alneria.sdk.DGis
import ru.alneria.sdk.R
import ru.alneria.sdk.setupBssEventsSourceFromSdk

/**
 * Элемент управления картой, показывающий кнопку для перемещения камеры к своей локации.
 */
public class MyLocationControl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : MapControl(context, attrs, defStyle) {

    /**
     * Holds the model and both channel subscriptions created in attachToMap, so that detachFromMap
     * can close them together.
     */
    private val closeables = mutableListOf<AutoCloseable>()

    init {
        inflate(context, R.layout.dgis_my_location_control, this)
    }

    /**
     * Привязать элемент к объекту карты.
     */
    override fun attachToMap(map: Map) {
        // use closes the value from setupBssEventsSourceFromSdk as soon as the model constructor
        // returns; only the model is passed on to also.
        DGis.context().setupBssEventsSourceFromSdk().use {
            MyLocationControlModel(map)
        }.also { model ->
            closeables += model

            val button = findViewById<ImageButton>(R.id.dgis_my_location)

            // Each connect result is kept in closeables; if it were not, the subscription would
            // outlive detachFromMap.
            closeables += model.isEnabledChannel.connect { enabled ->
                button.isEnabled = enabled
            }
            // Подсвечиваем кнопку, пока камера следует за местоположением.
            closeables += model.followStateChannel.connect { state ->
                button.isActivated = state != CameraFollowState.OFF
            }

            button.setOnClickListener {
                model.onClicked()
            }
        }
    }

    /**
     * Отсоединить элемент от объекта карты.
     */
    override fun detachFromMap(map: Map) {
        findViewById<ImageButton>(R.id.dgis_my_location).setOnClickListener(null)

        // Closes the model and subscriptions in the order they were added, then clears the list so
        // a second detach closes nothing again.
        closeables.forEach { it.close() }
        closeables.clear()
    }
}
