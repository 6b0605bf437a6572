/*
 * Declares geodesic helpers on GeoPoint (distance, bearing, moving a point, validity) implemented
 * in native code, which the file-level JvmName gathers as static methods of one JVM class.
 */
@file:JvmName("CoordinatesGlobal")

package ru.alneria.sdk.coordinates

// Нативные реализации привязаны к именам с префиксом '$'
@JvmName("\$calculateDistance")
external fun calculateDistance(from: GeoPoint, to: GeoPoint): Double

@JvmName("\$calculateBearing")
external fun calculateBearing(from: GeoPoint, to: GeoPoint): Bearing

@JvmName("\$move")
external fun move(point: GeoPoint, bearing: Bearing, distance: Double): GeoPoint

@JvmName("\$isValid")
external fun isValid(geoPoint: GeoPoint): Boolean
