/*
 * A polyline geometry held in native memory. It can wrap an existing pointer, or be built from a
 * list of points whose neighbouring pairs form its sides.
 */
package ru.alneria.sdk.geometry

import kotlin.jvm.JvmStatic
import ru.alneria.sdk.coordinates.GeoPoint

/*
Геометрия в виде ломаной.
*/
class PolylineGeometry(nativePtr: Long) : Geometry(nativePtr) {

    /**
     * Builds the native polyline with `_constructor` and then wraps the pointer it returns.
     */
    constructor(
        /*
        Массив точек, где каждые 2 соседние точки -- начало и конец отдельной стороны ломаной.
        */
        points: List<GeoPoint>
    ) : this(
        _constructor(
            points
        )
    )

    val elevation: Elevation
        get() = _elevation()

    /**
     * Each read asks native code for the points again, so a caller holding the list sees no later
     * changes.
     */
    val points: List<GeoPoint>
        get() = _points()

    private external fun _elevation(): Elevation

    private external fun _points(): List<GeoPoint>

    companion object {

        @JvmStatic
        private external fun _constructor(
            /*
            Массив точек, где каждые 2 соседние точки -- начало и конец отдельной стороны ломаной.
            */
            points: List<GeoPoint>
        ): Long
    }
}
