/*
 * Stand-in for the engine's geometry objects (Geometry and its polyline and polygon kinds): the
 * points are kept in NativeHeap, and bounds and intersections are worked out from them in degrees
 * as plane coordinates. A polyline joins its points in order; a polygon closes each contour and
 * holds what an odd number of contours enclose.
 */
package stubs.sdk.geometry

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import ru.alneria.sdk.coordinates.GeoPoint
import ru.alneria.sdk.geometry.Elevation
import ru.alneria.sdk.geometry.GeoRect
import ru.alneria.sdk.geometry.Geometry
import ru.alneria.sdk.geometry.GeometryKind
import stubs.sdk.NativeHeap

class GeometryState(val kind: GeometryKind, val contours: List<List<GeoPoint>>) {
    val points get() = contours.flatten()

    val segments: List<Pair<GeoPoint, GeoPoint>>
        get() = contours.flatMap { contour ->
            val closed = if (kind == GeometryKind.POLYGON && contour.size > 2) contour + contour.first() else contour
            if (closed.size == 1) listOf(closed[0] to closed[0]) else closed.zipWithNext()
        }

    /** Even-odd rule over all contours. */
    fun encloses(p: GeoPoint): Boolean = kind == GeometryKind.POLYGON && segments.count { (a, b) ->
        (a.latitude > p.latitude) != (b.latitude > p.latitude) &&
            p.longitude < a.longitude + (p.latitude - a.latitude) * (b.longitude - a.longitude) / (b.latitude - a.latitude)
    } % 2 == 1
}

@Implements(className = "ru.alneria.sdk.geometry.Geometry")
open class ShadowGeometry {
    @RealObject
    lateinit var real: Geometry

    protected val state: GeometryState
        get() = NativeHeap.of(real)

    @Implementation
    protected fun _kind(): GeometryKind = state.kind

    @Implementation
    protected fun _minPoint(): GeoPoint = state.points.let { p -> GeoPoint(p.minOf { it.latitude }, p.minOf { it.longitude }) }

    @Implementation
    protected fun _maxPoint(): GeoPoint = state.points.let { p -> GeoPoint(p.maxOf { it.latitude }, p.maxOf { it.longitude }) }

    @Implementation
    protected fun _bounds(): GeoRect = GeoRect(_minPoint(), _maxPoint())

    @Implementation
    protected fun intersects(geometry: Geometry): Boolean {
        val mine = state
        val other = NativeHeap.of<GeometryState>(geometry)
        return mine.segments.any { s -> other.segments.any { crosses(s, it) } } ||
            mine.points.any(other::encloses) || other.points.any(mine::encloses)
    }

    private fun crosses(s: Pair<GeoPoint, GeoPoint>, t: Pair<GeoPoint, GeoPoint>): Boolean {
        val (a, b) = s
        val (c, d) = t
        val d1 = turn(c, d, a)
        val d2 = turn(c, d, b)
        val d3 = turn(a, b, c)
        val d4 = turn(a, b, d)
        if (d1 * d2 < 0 && d3 * d4 < 0) return true
        return (d1 == 0.0 && within(c, d, a)) || (d2 == 0.0 && within(c, d, b)) ||
            (d3 == 0.0 && within(a, b, c)) || (d4 == 0.0 && within(a, b, d))
    }

    private fun turn(a: GeoPoint, b: GeoPoint, c: GeoPoint) =
        (b.longitude - a.longitude) * (c.latitude - a.latitude) - (b.latitude - a.latitude) * (c.longitude - a.longitude)

    private fun within(a: GeoPoint, b: GeoPoint, p: GeoPoint) =
        p.longitude in minOf(a.longitude, b.longitude)..maxOf(a.longitude, b.longitude) &&
            p.latitude in minOf(a.latitude, b.latitude)..maxOf(a.latitude, b.latitude)
}

@Implements(className = "ru.alneria.sdk.geometry.PolylineGeometry")
class ShadowPolylineGeometry : ShadowGeometry() {
    @Implementation
    protected fun _points(): List<GeoPoint> = state.contours.single()

    /** Built from plain points, the line stands on the ground. */
    @Implementation
    protected fun _elevation(): Elevation = Elevation(0f)

    companion object {
        @JvmStatic
        @Implementation
        fun _constructor(points: List<GeoPoint>): Long = NativeHeap.put(GeometryState(GeometryKind.POLYLINE, listOf(points.toList())))
    }
}

@Implements(className = "ru.alneria.sdk.geometry.PolygonGeometry")
class ShadowPolygonGeometry : ShadowGeometry() {
    @Implementation
    protected fun _contours(): List<List<GeoPoint>> = state.contours.map { it.toList() }

    @Implementation
    protected fun _elevation(): Elevation = Elevation(0f)

    companion object {
        @JvmStatic
        @Implementation
        fun _constructor(contours: List<List<GeoPoint>>): Long =
            NativeHeap.put(GeometryState(GeometryKind.POLYGON, contours.map { it.toList() }))
    }
}
