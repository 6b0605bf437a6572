/*
 * When not given, minimum zoom defaults to 2 and maximum zoom to 20.
 */
package ru.alneria.sdk.map

data class CameraZoomRestrictions(
    val minZoom: Zoom = Zoom(2f),
    val maxZoom: Zoom = Zoom(20f)
) {
    companion object
}
