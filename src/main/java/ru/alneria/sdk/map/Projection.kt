/*
 * Converts between the map's geographic points and the camera's screen points.
 */
package ru.alneria.sdk.map

import ru.alneria.sdk.NativeObject
import ru.alneria.sdk.ScreenPoint
import ru.alneria.sdk.geometry.GeoPointWithElevation

class Projection(nativePtr: Long) : NativeObject(nativePtr) {
    /* Экранная точка для географической; null, если точка не видна */
    external fun mapToScreen(point: GeoPointWithElevation): ScreenPoint?
}
