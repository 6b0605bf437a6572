/*
 * The radar API's answer: its state and code, the position found, or the error it reports.
 */
package ru.alneria.sdk.positioning.radar.internal

import kotlinx.serialization.Serializable

@Serializable
data class RadarResponse(
    val state: String,
    val code: Int,
    val location: Location? = null,
    val error: Error? = null,
) {
    /**
     * accuracy is the radius in meters around the point.
     */
    @Serializable
    data class Location(val latitude: Double, val longitude: Double, val accuracy: Double)

    @Serializable
    data class Error(val description: String? = null)
}
