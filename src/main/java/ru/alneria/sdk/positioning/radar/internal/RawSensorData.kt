/*
 * The part of a sensor reading compared between cycles: equal readings send no new request.
 */
package ru.alneria.sdk.positioning.radar.internal

/**
 * Readings are compared with data-class equality. The Wi-Fi list compares element by element in
 * order, so the same access points in a different order count as a change.
 */
data class RawSensorData(
    val wifiAccessPoints: List<WifiAccessPointData>,
    val mobileNetwork: MobileNetworkData?,
    val gnssLocation: GnssLocationData?,
    val ipAddress: String?,
) {
    /**
     * Keeps only horizontalAccuracy of the accuracies that GnssLocation sends. A change only in
     * speed, vertical or bearing accuracy therefore does not make two readings differ.
     */
    data class GnssLocationData(
        val latitude: Double,
        val longitude: Double,
        val altitude: Float?,
        val bearing: Double?,
        val speed: Double?,
        val horizontalAccuracy: Float?,
    )

    data class WifiAccessPointData(
        val macAddress: String,
        val frequencyGHz: Double?,
        val signalStrengthDBm: Double,
        val ssid: String?,
        val standard: String?,
        val rttDistanceMm: Int?,
    )

    /**
     * Leaves out ageMs and lastSeenMs, which CellTower carries, so a cell that only aged between
     * cycles compares equal.
     */
    data class CellTowerData(
        val cellID: Long,
        val locationAreaCode: Int?,
        val signalStrengthDBm: Double,
        val timingAdvance: Int?,
        val networkType: String,
    )

    data class MobileNetworkData(
        val cellTowers: List<CellTowerData>,
        val homeMobileCountryCode: Int?,
        val homeMobileNetworkCode: Int?,
    )
}
