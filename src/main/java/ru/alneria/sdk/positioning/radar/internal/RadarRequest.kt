/*
 * The body posted to the radar geolocation API: one reading of all sensors in a session.
 */
package ru.alneria.sdk.positioning.radar.internal

import kotlinx.serialization.Serializable

@Serializable
data class RadarRequest(
    val sessionUUID: String,
    val timestamp: Long,
    val wifiAccessPoints: List<WifiAccessPoint>?,
    val mobileNetwork: MobileNetwork?,
    val gnssLocation: GnssLocation?,
    val ipAddress: String?,
)
