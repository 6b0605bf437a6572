/*
 * Pairs a map controller with its surface provider and exposes the controller's map directly.
 */
package ru.alneria.sdk.androidauto

import ru.alneria.sdk.map.Map
import ru.alneria.sdk.map.MapController
import ru.alneria.sdk.map.MapSurfaceProvider

public data class MapContainer(
    val controller: MapController,
    val surfaceProvider: MapSurfaceProvider,
) {
    val map: Map
        get() = controller.map
}
