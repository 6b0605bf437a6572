/*
 * Holds the settings a map controller is created with. Every field defaults to null or to an empty
 * collection, so a caller sets only what it needs, and as a data class it compares and copies by
 * value.
 */
package ru.alneria.sdk.map

import ru.alneria.sdk.File

/**
 * Опции создания контроллера карты.
 */
data class MapControllerOptions(
    val position: CameraPosition? = null,
    val positionPoint: CameraPositionPoint? = null,
    val zoomRestrictions: CameraZoomRestrictions? = null,
    val sources: List<Source> = emptyList(),
    val attributes: kotlin.collections.Map<String, AttributeValue> = emptyMap(),
    val style: Style? = null,
    val styleFile: File? = null,
    val fontIconSizeMultiplier: Float? = null,
    val graphicsPreset: GraphicsPreset? = null,
    val mapAppearance: MapAppearance? = null,
    val maxFps: Fps? = null,
    val powerSavingMaxFps: Fps? = null,
) {
    /**
     * Empty companion, so extension members can be declared on MapControllerOptions.Companion.
     */
    companion object
}
