/*
 * A polygon geometry held in native memory. It can wrap an existing pointer, or be built from
 * contours given as lists of points.
 */
package ru.alneria.sdk.geometry

import kotlin.jvm.JvmStatic
import ru.alneria.sdk.coordinates.GeoPoint

/*
Геометрия в виде многоугольников.
 */
class PolygonGeometry(nativePtr: Long) : Geometry(nativePtr) {

    /**
     * Passes the contours to native `_constructor` and hands the returned pointer to the primary
     * constructor.
     */
    constructor(
        /*
        Контуры многоугольника.
        */
        contours: List<List<GeoPoint>>
    ) : this(
        _constructor(
            contours
        )
    )

    companion object {

        @JvmStatic
        private external fun _constructor(
            /*
            Контуры многоугольника.
            */
            contours: List<List<GeoPoint>>
        ): Long
    }

    /**
     * Each read builds a fresh list from native data, so changing the result does not change the
     * polygon.
     */
    val contours: List<List<GeoPoint>>
        get() = _contours()

    val elevation: Elevation
        get() = _elevation()

    private external fun _contours(): List<List<GeoPoint>>

    private external fun _elevation(): Elevation
}
