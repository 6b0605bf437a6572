/*
 * A geographic point in degrees, and the distance between two points along the Earth's surface.
 */
package ru.alneria.sdk.coordinates

import ru.alneria.sdk.Meter

data class GeoPoint(val latitude: Double, val longitude: Double)

fun distance(from: GeoPoint, to: GeoPoint): Meter = Meter(calculateDistance(from, to))
