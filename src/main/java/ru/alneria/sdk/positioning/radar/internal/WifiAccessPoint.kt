/*
 * One Wi-Fi access point from the last scan, as sent to the radar API.
 */
package ru.alneria.sdk.positioning.radar.internal

import kotlinx.serialization.Serializable

@Serializable
data class WifiAccessPoint(
    val macAddress: String,
    val signalStrengthDBm: Double,
    val frequencyGHz: Double? = null,
    val ssid: String? = null,
    val standard: String? = null,
    val rttDistanceMm: Int? = null,
)
