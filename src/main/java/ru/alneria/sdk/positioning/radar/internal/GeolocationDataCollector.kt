/*
 * Gathers one reading from the Wi-Fi, cell and IP collectors plus the last known location, and
 * turns it into a RadarRequest only when the reading differs from the previous one. A simplified
 * RawSensorData snapshot is used for the comparison and kept for the next call, while the request
 * carries the full collector results. All requests from one instance share the same random session
 * UUID.
 */
package ru.alneria.sdk.positioning.radar.internal

import android.location.Location

import java.util.UUID

import ru.alneria.sdk.Logger

internal class GeolocationDataCollector(
    private val wifiCollector: WifiDataCollector,
    private val cellTowerCollector: CellTowerDataCollector,
    private val ipAddrCollector: IpAddressDataCollector,
) {
    /**
     * Уникальный идентификатор сессии, заданный клиентом для объединения всех вызовов
     */
    private val sessionUUID = UUID.randomUUID().toString()

    /**
     * Данные с датчиков с прошлого цикла обработки
     *
     * Если данные сенсоров поменялись, то отправим их в Radar API.
     * Если данные не изменились, то НЕ отправим запрос к Radar API.
     */
    private var previousSensorData: RawSensorData? = null

    /**
     * Returns null when nothing changed. The first call always produces a request, because
     * previousSensorData starts as null. The collectors run on every call, skipped or not, so the
     * cell collector's age tracking keeps advancing.
     */
    fun collectGeolocationRequest(lastKnownLocation: Location?): RadarRequest? {
        val wifiData = wifiCollector.collect()

        val mobileNetwork = cellTowerCollector.collect()

        val ipAddress = ipAddrCollector.collect()

        // A null Wi-Fi result and an empty one give the same snapshot, so switching between them
        // alone does not trigger a request.
        val currentSensorData =
            RawSensorData(
                wifiAccessPoints = wifiData?.map { it.toSensorData() } ?: emptyList(),
                mobileNetwork =
                    mobileNetwork?.let { network ->
                        RawSensorData.MobileNetworkData(
                            cellTowers = network.cellTowers.map { it.toSensorData() },
                            homeMobileCountryCode = network.homeMobileCountryCode,
                            homeMobileNetworkCode = network.homeMobileNetworkCode,
                        )
                    },
                gnssLocation = lastKnownLocation?.toSensorData(),
                ipAddress = ipAddress,
            )

        Logger.v("Previous sensor data for Radar API:\n$previousSensorData")
        Logger.v("Current sensor data for RadarAPI:\n$currentSensorData")

        if (previousSensorData != currentSensorData) {
            previousSensorData = currentSensorData
        } else {
            Logger.v("Sensor data For Radar API not changed. Skipping.")
            return null
        }

        // timestamp is in whole seconds since the epoch.
        val request =
            RadarRequest(
                sessionUUID = sessionUUID,
                timestamp = System.currentTimeMillis() / 1000,
                wifiAccessPoints = wifiData,
                mobileNetwork = mobileNetwork,
                gnssLocation = lastKnownLocation?.toGnssLocation(),
                ipAddress = ipAddress,
            )
        Logger.v("Sensor data For Radar API changed. Preparing request for Radar API:\n$request")

        return request
    }
}
