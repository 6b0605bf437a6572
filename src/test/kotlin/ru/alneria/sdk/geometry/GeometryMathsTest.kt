/*
 * Checks the coordinate functions, GeoRect and the polygon and polyline geometries. Distance,
 * bearing and move are checked against each other and against the equator's degree length,
 * including a move across the ±180 meridian. Rectangles are built from a south-west and a
 * north-east corner, and the tests cover validity, containment, expansion and intersection.
 * Polygon contours hold an outer ring and holes, hit tests must respect the holes, and closing a
 * geometry invalidates it and frees its entry in NativeHeap.
 */
package ru.alneria.sdk.geometry

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.alneria.sdk.coordinates.GeoPoint
import ru.alneria.sdk.coordinates.calculateBearing
import ru.alneria.sdk.coordinates.calculateDistance
import ru.alneria.sdk.coordinates.distance
import ru.alneria.sdk.coordinates.isValid
import ru.alneria.sdk.coordinates.move
import stubs.sdk.NativeHeap
import stubs.sdk.geometry.GeometryState

@RunWith(RobolectricTestRunner::class)
class GeometryMathsTest {
    /**
     * Novosibirsk lies south-west of Tomsk, so GeoRect(novosibirsk, tomsk) is a valid rectangle.
     */
    private val tomsk = GeoPoint(56.4846, 84.9476)
    private val novosibirsk = GeoPoint(55.0084, 82.9357)

    @Test
    fun coordinatesAreMeasuredAndMoved() {
        // One degree of the equator is 111.195 km, due east.
        assertEquals(111195.1, calculateDistance(GeoPoint(0.0, 0.0), GeoPoint(0.0, 1.0)), 0.1)
        // Due east along the equator gives a bearing of exactly 90 degrees.
        assertEquals(90.0, calculateBearing(GeoPoint(0.0, 0.0), GeoPoint(0.0, 1.0)).value, 1e-9)
        val far = distance(tomsk, novosibirsk).value
        // Moving from Tomsk along the bearing to Novosibirsk by their distance must land within
        // 0.5 m of Novosibirsk.
        val reached = move(tomsk, calculateBearing(tomsk, novosibirsk), far)
        assertEquals(0.0, calculateDistance(reached, novosibirsk), 0.5)
        // 222390.2 m is two equatorial degrees (2 x 111195.1), so moving east from longitude 179
        // reaches 181, which wraps to -179.
        assertEquals(-179.0, move(GeoPoint(0.0, 179.0), calculateBearing(GeoPoint(0.0, 0.0), GeoPoint(0.0, 1.0)), 222390.2).longitude, 1e-6)
        assertTrue(isValid(tomsk))
        // Latitude past 90 or longitude past -180 is not a valid point.
        assertFalse(isValid(GeoPoint(90.5, 0.0)))
        assertFalse(isValid(GeoPoint(0.0, -180.5)))
    }

    @Test
    fun rectanglesContainExpandAndIntersect() {
        val rect = GeoRect(novosibirsk, tomsk)
        assertTrue(rect.isValid)
        assertFalse(rect.isDegenerate)
        // Corners given north-east first make an invalid rectangle.
        assertFalse(GeoRect(tomsk, novosibirsk).isValid)
        // Both corners share a latitude, so the rectangle has zero height and is degenerate.
        assertTrue(GeoRect(tomsk, GeoPoint(tomsk.latitude, 90.0)).isDegenerate)
        assertTrue(rect.contains(GeoPoint(56.0, 84.0)))
        // Longitude 85 lies past Tomsk's 84.9476, the rectangle's east edge.
        assertFalse(rect.contains(GeoPoint(56.0, 85.0)))
        // Expanding to a point outside moves only the north-east corner.
        val grown = rect.expand(GeoPoint(57.0, 86.0))
        assertEquals(GeoRect(novosibirsk, GeoPoint(57.0, 86.0)), grown)
        assertTrue(grown.contains(rect) && !rect.contains(grown))
        // Expanding by a rectangle whose corner is that point gives the same result.
        assertEquals(grown, rect.expand(GeoRect(GeoPoint(56.0, 84.0), GeoPoint(57.0, 86.0))))
        assertTrue(rect.intersects(GeoRect(GeoPoint(56.0, 84.0), GeoPoint(57.0, 86.0))))
        // This rectangle starts at latitude 57, north of the 56.4846 edge, so the two do not meet.
        assertFalse(rect.intersects(GeoRect(GeoPoint(57.0, 84.0), GeoPoint(58.0, 86.0))))
    }

    @Test
    fun shapesKeepPointsBoundsAndIntersections() {
        val square = listOf(GeoPoint(0.0, 0.0), GeoPoint(0.0, 4.0), GeoPoint(4.0, 4.0), GeoPoint(4.0, 0.0))
        val hole = listOf(GeoPoint(1.0, 1.0), GeoPoint(1.0, 3.0), GeoPoint(3.0, 3.0), GeoPoint(3.0, 1.0))
        // The outer square is 0..4 and the hole 1..3, so the frame's body is the band between
        // them.
        val frame = PolygonGeometry(listOf(square, hole))
        // The line runs from outside the square to latitude 0.5, crossing its side at latitude 0.
        val crossing = PolylineGeometry(listOf(GeoPoint(-1.0, 2.0), GeoPoint(0.5, 2.0)))
        assertEquals(GeometryKind.POLYGON, frame.kind)
        assertEquals(listOf(square, hole), frame.contours)
        assertEquals(GeoRect(GeoPoint(0.0, 0.0), GeoPoint(4.0, 4.0)), frame.bounds)
        // minPoint takes the smallest latitude and longitude: -1 and 2.
        assertEquals(GeoPoint(-1.0, 2.0), crossing.minPoint)
        assertTrue(crossing.intersects(frame))
        // A line inside the frame's body touches it; one inside the hole or outside does not.
        assertTrue(PolylineGeometry(listOf(GeoPoint(0.5, 0.5), GeoPoint(0.5, 0.7))).intersects(frame))
        assertFalse(PolylineGeometry(listOf(GeoPoint(2.0, 2.0), GeoPoint(2.5, 2.5))).intersects(frame))
        assertFalse(PolylineGeometry(listOf(GeoPoint(5.0, 5.0), GeoPoint(6.0, 6.0))).intersects(frame))
        // A polygon round the whole frame crosses none of its sides but still holds it.
        assertTrue(frame.intersects(PolygonGeometry(listOf(listOf(GeoPoint(-1.0, -1.0), GeoPoint(-1.0, 5.0), GeoPoint(5.0, 5.0), GeoPoint(5.0, -1.0))))))
        crossing.close()
        // A closed handle reports itself invalid.
        assertFalse(crossing.isValid)
    }

    @Test
    fun closingAHandleReleasesItsEngineObject() {
        val line = PolylineGeometry(listOf(tomsk, novosibirsk))
        // The engine pointer is read before close so it can be looked up after.
        val ptr = NativeHeap.ptrOf(line)
        line.close()
        assertFalse(line.isValid)
        // Looking up a freed pointer throws, showing the engine object is gone.
        assertThrows(IllegalStateException::class.java) { NativeHeap.get<GeometryState>(ptr) }
    }
}
