/*
 * Maps platform locations and collected Wi-Fi and cell records into the RawSensorData values
 * compared between cycles, and into the GnssLocation sent in a request. Fields the Location lacks
 * become null.
 */
package ru.alneria.sdk.positioning.radar.internal

import android.location.Location

internal fun Location.toSensorData(): RawSensorData.GnssLocationData =
    RawSensorData.GnssLocationData(
        latitude = latitude,
        longitude = longitude,
        altitude = if (hasAltitude()) altitude.toFloat() else null,
        bearing = if (hasBearing()) bearing.toDouble() else null,
        speed = if (hasSpeed()) speed.toDouble() else null,
        horizontalAccuracy = if (hasAccuracy()) accuracy else null,
    )

internal fun WifiAccessPoint.toSensorData(): RawSensorData.WifiAccessPointData =
    RawSensorData.WifiAccessPointData(
        macAddress = macAddress,
        frequencyGHz = frequencyGHz,
        signalStrengthDBm = signalStrengthDBm,
        ssid = ssid,
        standard = standard,
        rttDistanceMm = rttDistanceMm,
    )

/**
 * ageMs and lastSeenMs are not carried over, so they take no part in the snapshot comparison.
 */
internal fun CellTower.toSensorData(): RawSensorData.CellTowerData =
    RawSensorData.CellTowerData(
        cellID = cellID,
        locationAreaCode = locationAreaCode,
        signalStrengthDBm = signalStrengthDBm,
        timingAdvance = timingAdvance,
        networkType = networkType,
    )

/**
 * The arguments are positional, so their order must follow GnssLocation's parameters. Unlike
 * toSensorData, this also carries speed, vertical and bearing accuracy.
 */
internal fun Location.toGnssLocation(): GnssLocation =
    GnssLocation(
        latitude,
        longitude,
        if (hasAltitude()) altitude.toFloat() else null,
        if (hasBearing()) bearing.toDouble() else null,
        if (hasSpeedAccuracy()) speedAccuracyMetersPerSecond.toDouble() else null,
        if (hasVerticalAccuracy()) verticalAccuracyMeters else null,
        if (hasAccuracy()) accuracy else null,
        if (hasBearingAccuracy()) bearingAccuracyDegrees.toDouble() else null,
        if (hasSpeed()) speed.toDouble() else null,
    )
