package ru.alneria.sdk.map

/**
 * Configuration parameters for [ru.alneria.sdk.MapView] or [ru.alneria.sdk.Context].
 *
 * @property [renderMode] Configuration for the render surface.
 * @property [devicePpi] Custom PPI. Leave `null` to use default PPI.
 * @property [deviceDensity] Custom density. Leave `null` to use default density.
 */
data class MapRenderOptions(
    val renderMode: MapRenderMode = MapRenderMode.SURFACE,
    val devicePpi: DevicePpi? = null,
    val deviceDensity: DeviceDensity? = null,
)
