/*
 * A geographic point in degrees with a height above it, and the plain point it stands on.
 */
package ru.alneria.sdk.geometry

import ru.alneria.sdk.coordinates.GeoPoint

data class GeoPointWithElevation(
    val latitude: Double,
    val longitude: Double,
    val elevation: Elevation = Elevation(0f),
)

fun getPoint(point: GeoPointWithElevation): GeoPoint = GeoPoint(point.latitude, point.longitude)
