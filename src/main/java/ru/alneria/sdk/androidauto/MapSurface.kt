/*
 * Map set-up for the car session: creates the map controller on the renderer's map surface, shows
 * and hides the map, moves it to another surface or detaches it, and destroys it.
 */
package ru.alneria.sdk.androidauto

import androidx.car.app.SurfaceContainer

import ru.alneria.sdk.Context
import ru.alneria.sdk.ScreenSize
import ru.alneria.sdk.map.DeviceDensity
import ru.alneria.sdk.map.DevicePpi
import ru.alneria.sdk.map.MapController
import ru.alneria.sdk.map.MapControllerOptions
import ru.alneria.sdk.map.MapSurfaceProvider
import ru.alneria.sdk.map.MapVisibilityState

// The returned handle cancels the creation; the callbacks then are not called.
internal fun createAndInitMap(
    context: Context,
    options: MapControllerOptions,
    surfaceContainer: SurfaceContainer,
    onMapReady: (MapContainer) -> Unit,
    onMapError: (Exception) -> Unit,
): AutoCloseable = MapController.create(context, options).apply {
    onComplete({ controller ->
        val container = MapContainer(controller, MapSurfaceProvider.get(controller.map))
        setMapSurface(container, surfaceContainer)
        onMapReady(container)
    }, onMapError)
}

internal fun setMapSurface(mapContainer: MapContainer, surfaceContainer: SurfaceContainer) {
    mapContainer.map.camera.use {
        it.`$setDevicePpi`(DevicePpi(surfaceContainer.dpi), DeviceDensity(surfaceContainer.dpi / 160f))
    }
    mapContainer.surfaceProvider.setSurface(
        surfaceContainer.surface,
        ScreenSize(surfaceContainer.width, surfaceContainer.height),
    )
}

internal fun destroyMapSurface(mapContainer: MapContainer) =
    mapContainer.surfaceProvider.setSurface(null, ScreenSize(0, 0))

internal fun setMapVisible(mapContainer: MapContainer) = setMapActive(mapContainer, true)

internal fun setMapHidden(mapContainer: MapContainer) = setMapActive(mapContainer, false)

private fun setMapActive(mapContainer: MapContainer, active: Boolean) {
    mapContainer.surfaceProvider.setActive(active)
    mapContainer.map.mapVisibilityState = if (active) MapVisibilityState.VISIBLE else MapVisibilityState.HIDDEN
}

internal fun destroyMap(mapContainer: MapContainer) {
    mapContainer.surfaceProvider.close()
    mapContainer.controller.close()
}
