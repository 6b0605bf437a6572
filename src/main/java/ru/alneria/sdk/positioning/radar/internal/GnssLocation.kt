/*
 * The last satellite position sent to the radar API; speeds in m/s, angles in degrees, accuracies
 * in meters.
 */
package ru.alneria.sdk.positioning.radar.internal

import kotlinx.serialization.Serializable

@Serializable
data class GnssLocation(
    val latitude: Double,
    val longitude: Double,
    val altitude: Float?,
    val bearing: Double?,
    val speedAccuracy: Double?,
    val verticalAccuracy: Float?,
    val horizontalAccuracy: Float?,
    val bearingAccuracy: Double?,
    val speed: Double?,
)
