/*
 * Wraps a native geometry handle, and is the open base of the polygon and polyline geometries.
 * Every property calls a private native getter on each read, so values are never cached on the JVM
 * side.
 */
package ru.alneria.sdk.geometry

import ru.alneria.sdk.NativeObject
import ru.alneria.sdk.coordinates.GeoPoint

/*
Простая геометрия
 */
open class Geometry(nativePtr: Long) : NativeObject(nativePtr) {

    val kind: GeometryKind
        get() = _kind()

    val bounds: GeoRect
        get() = _bounds()

    val minPoint: GeoPoint
        get() = _minPoint()

    val maxPoint: GeoPoint
        get() = _maxPoint()

    private external fun _bounds(): GeoRect

    private external fun _kind(): GeometryKind

    private external fun _maxPoint(): GeoPoint

    private external fun _minPoint(): GeoPoint

    /**
     * The check runs in native code against another Geometry of any subclass.
     */
    external fun intersects(geometry: Geometry): Boolean

    companion object
}
