/*
 * Hosts a MapView bound to DefaultMapControllerViewModel in a Robolectric activity and checks
 * taps, gestures, camera maths, controls and layouts against the map it creates. Before each test,
 * showSurface makes the window visible and reports the SurfaceView's surface, which lets the model
 * build its controller and map. Tests then send MotionEvents or set camera positions and read the
 * results back through the camera's projection or through the rendered-object observer. Each test
 * starts with the camera at 55.75, 37.62, zoom 12.
 */
package ru.alneria.sdk.map

import android.app.Activity
import android.graphics.PixelFormat
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import ru.alneria.sdk.Color
import ru.alneria.sdk.DGis
import ru.alneria.sdk.DgisObjectId
import ru.alneria.sdk.LevelId
import ru.alneria.sdk.R
import ru.alneria.sdk.ScreenPoint
import ru.alneria.sdk.ScreenSize
import ru.alneria.sdk.coordinates.Bearing
import ru.alneria.sdk.coordinates.GeoPoint
import ru.alneria.sdk.geometry.GeoPointWithElevation
import ru.alneria.sdk.geometry.GeometryKind
import ru.alneria.sdk.geometry.PolylineGeometry
import ru.alneria.sdk.routing.CarRouteSearchOptions
import ru.alneria.sdk.routing.RouteIndex
import ru.alneria.sdk.routing.RouteSearchOptions
import ru.alneria.sdk.routing.RouteSearchPoint
import ru.alneria.sdk.routing.TrafficRoute
import ru.alneria.sdk.routing.TrafficRouter

@RunWith(RobolectricTestRunner::class)
class MapViewTest {
    /**
     * setup() takes the activity through create, start and resume, so views added to it are laid
     * out.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val root = FrameLayout(activity).also(activity::setContentView)
    private val model = DefaultMapControllerViewModel(
        DGis.context(),
        MapControllerOptions(position = CameraPosition(GeoPoint(55.75, 37.62), Zoom(12f))),
    )
    private val mapView = MapView(activity).also {
        it.setMapControllerViewModel(model)
        root.addView(it)
    }
    /**
     * The controller exists only after showSurface has reported a surface; before that, the !!
     * throws.
     */
    private val controller get() = model.controller!!
    private val map get() = controller.map

    /**
     * Advances the main looper's clock by 50 ms, so tasks posted with short delays also run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * A one-pointer event; the down time is 0 and the event time is time, so their gap sets how
     * long a press lasts.
     */
    private fun touch(action: Int, x: Float, y: Float, time: Long = 0) =
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0))

    /**
     * A multi-pointer event: pointer i gets id i and the i-th point. The fields after the
     * coordinates are meta state, button state, x and y precision 1, device, edge flags, source
     * and flags.
     */
    private fun touches(action: Int, time: Long, vararg at: ScreenPoint) = mapView.dispatchTouchEvent(MotionEvent.obtain(0, time, action, at.size,
        Array(at.size) { MotionEvent.PointerProperties().apply { id = it } }, Array(at.size) { MotionEvent.PointerCoords().apply { x = at[it].x; y = at[it].y } },
        0, 0, 1f, 1f, 0, 0, 0, 0))

    /**
     * mapToScreen returns null for a point it cannot place on screen, and the !! then fails the
     * test.
     */
    private fun screen(latitude: Double, longitude: Double) = map.camera.projection.mapToScreen(GeoPointWithElevation(latitude, longitude))!!

    private fun press(at: ScreenPoint, millis: Long = 100) {
        touch(MotionEvent.ACTION_DOWN, at.x, at.y)
        touch(MotionEvent.ACTION_UP, at.x, at.y, time = millis)
    }

    /**
     * A drag from 100, 100 by dx, dy with one move, lasting 100 ms.
     */
    private fun drag(dx: Float, dy: Float) {
        touch(MotionEvent.ACTION_DOWN, 100f, 100f)
        touch(MotionEvent.ACTION_MOVE, 100f + dx, 100f + dy, time = 50)
        touch(MotionEvent.ACTION_UP, 100f + dx, 100f + dy, time = 100)
    }

    /**
     * Listens to the tap or long-touch channel only while one press runs, 100 ms or 600 ms; use
     * closes the connection, so later events are not collected.
     */
    private fun tapped(at: ScreenPoint, long: Boolean = false): List<MapObject> {
        val found = mutableListOf<MapObject>()
        val observer = controller.renderedObjectObserver
        (if (long) observer.getObjectLongTouched() else observer.getObjectTapped()).connect { found += it.map { info -> info.item } }.use { press(at, if (long) 600 else 100) }
        return found
    }

    /**
     * Each call adds a new source to the map.
     */
    private fun source() = DgisSource.createDgisSource(DGis.context()).also(map::addSource)

    /**
     * A triangle with 0.0003-degree legs from its corner.
     */
    private fun triangle(latitude: Double, longitude: Double) =
        Polygon(PolygonOptions(listOf(listOf(GeoPoint(latitude, longitude), GeoPoint(latitude, longitude + 0.0003), GeoPoint(latitude + 0.0003, longitude)))))

    // The window manager shows the window and reports the map surface, as on a device.
    @Before
    fun showSurface() {
        ReflectionHelpers.callInstanceMethod<Unit>(
            activity.window.decorView.parent, "dispatchAppVisibility", ClassParameter.from(Boolean::class.javaPrimitiveType, true),
        )
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // The map's SurfaceView is child 0; the cover checked in the first test is child 1.
        val surface = mapView.getChildAt(0) as SurfaceView
        // Reports the surface at the view's laid-out size; the map gets its size from this.
        shadowOf(surface).fakeSurfaceHolder.emitSurfaceChanged(PixelFormat.RGBA_8888, surface.width, surface.height)
        idle()
    }

    @Test
    fun mapViewGetsItsMapAndShowsTheCopyright() {
        // The map takes the camera position given to the view model.
        assertEquals(GeoPoint(55.75, 37.62), map.camera.position.point)
        assertEquals(View.VISIBLE, mapView.findViewById<View>(R.id.ivLogo).visibility)
        // A copyright view shows the API version when asked, until the logo is hidden.
        val copyright = DGisCopyrightView(activity).apply { showApiVersionInCopyrightView = true }
        // tvApi shows because showApiVersionInCopyrightView is set.
        assertEquals(View.VISIBLE, copyright.findViewById<View>(R.id.tvApi).visibility)
        // The cover over the map goes once the map is drawn.
        assertEquals(View.GONE, mapView.getChildAt(1).visibility)
    }

    @Test
    fun objectAddedIsFoundByATapAtItsPointOnly() {
        // A square of ±0.001 degrees around the camera centre.
        val marker = Polygon(PolygonOptions(listOf(listOf(
            GeoPoint(55.749, 37.619), GeoPoint(55.749, 37.621), GeoPoint(55.751, 37.621), GeoPoint(55.751, 37.619),
        ))))
        source().addObject(marker)

        assertEquals(listOf<MapObject>(marker), tapped(screen(55.75, 37.62)))
        // A tap near the corner falls outside the square and finds nothing.
        assertEquals(emptyList<MapObject>(), tapped(ScreenPoint(5f, 5f)))
    }

    @Test
    fun objectsKeepWhatIsSetOnThemAndAMovedLineIsFoundAtItsNewPlace() {
        // This polygon is never added to a source; it only checks that its setters keep their
        // values.
        val area = Polygon(PolygonOptions(listOf(listOf(GeoPoint(55.70, 37.50))), strokeWidth = LogicalPixel(2f), zIndex = ZIndex(3)))
        area.color = Color(0x8000FF00.toInt())
        assertEquals(listOf(LogicalPixel(2f), ZIndex(3), Color(0x8000FF00.toInt())), listOf(area.strokeWidth, area.zIndex, area.color))
        val line = Polyline(PolylineOptions(listOf(GeoPoint(55.74, 37.60), GeoPoint(55.74, 37.64)))).also(source()::addObject)
        line.width = LogicalPixel(4f)
        line.erasedPart = 0.25
        line.levelId = LevelId(2)
        assertEquals(listOf(LogicalPixel(4f), 0.25, LevelId(2)), listOf(line.width, line.erasedPart, line.levelId))

        // Hit tests must follow the new points: the old place yields nothing, the new one the
        // line.
        line.points = listOf(GeoPoint(55.76, 37.60), GeoPoint(55.76, 37.64))
        assertEquals(emptyList<MapObject>(), tapped(screen(55.74, 37.62)))
        assertEquals(listOf<MapObject>(line), tapped(screen(55.76, 37.62)))
    }

    @Test
    fun dragMovesTheMapUnderTheFinger() {
        val point = GeoPointWithElevation(55.75, 37.62)
        val from = map.camera.projection.mapToScreen(point)!!

        touch(MotionEvent.ACTION_DOWN, from.x, from.y)
        touch(MotionEvent.ACTION_MOVE, from.x + 30, from.y + 20, time = 50)
        touch(MotionEvent.ACTION_MOVE, from.x + 60, from.y + 40, time = 100)
        // The moves add up to 60, 40, so the point under the finger must end 60, 40 px from where
        // it began.
        touch(MotionEvent.ACTION_UP, from.x + 60, from.y + 40, time = 150)

        val to = map.camera.projection.mapToScreen(point)!!
        assertEquals(from.x + 60, to.x, 0.5f)
        assertEquals(from.y + 40, to.y, 0.5f)

        // Two fingers spread to twice their distance zoom in one step about their midpoint.
        val second = 1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT
        touches(MotionEvent.ACTION_DOWN, 200, ScreenPoint(to.x - 50, to.y))
        touches(MotionEvent.ACTION_POINTER_DOWN or second, 210, ScreenPoint(to.x - 50, to.y), ScreenPoint(to.x + 50, to.y))
        // The fingers go from 100 px apart to 200 px, a factor of 2, so zoom rises by log2(2) = 1,
        // from 12 to 13.
        touches(MotionEvent.ACTION_MOVE, 260, ScreenPoint(to.x - 100, to.y), ScreenPoint(to.x + 100, to.y))
        touches(MotionEvent.ACTION_POINTER_UP or second, 300, ScreenPoint(to.x - 100, to.y), ScreenPoint(to.x + 100, to.y))
        touches(MotionEvent.ACTION_UP, 310, ScreenPoint(to.x - 100, to.y))
        assertEquals(13f, map.camera.position.zoom.value, 1e-4f)
        // Their midpoint stays at to, so the point under it keeps its screen position.
        assertEquals(to, map.camera.projection.mapToScreen(point))
    }

    @Test
    fun zoomAndCompassControlsChangeTheCamera() {
        // Each control must be bound to the controller and the view before its buttons act on the
        // map.
        val zoom = ZoomControl(activity).also { root.addView(it); it.bindToMap(controller, mapView) }
        val compass = CompassControl(activity).also { root.addView(it); it.bindToMap(controller, mapView) }
        val zoomIn = zoom.findViewById<ImageButton>(R.id.dgis_zoom_in)

        zoomIn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        zoomIn.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        // One tap on zoom-in raises the zoom by one step, from 12 to 13.
        assertEquals(13f, map.camera.position.zoom.value)

        map.camera.position = map.camera.position.copy(zoom = Zoom(20f), bearing = Bearing(30.0))
        // At the highest zoom the zoom-in button gives up.
        assertFalse(zoomIn.isEnabled)
        val needle = compass.getChildAt(0)
        // The needle turns against the camera bearing: bearing 30 gives rotation -30.
        assertEquals(-30f, needle.rotation)

        needle.performClick()
        // A click on the needle turns the camera back to north.
        assertEquals(0.0, map.camera.position.bearing.value, 0.0)
    }

    @Test
    fun simpleObjectsDrawnCloseTogetherAreTappedAsOneClusterUntilZoomedIn() {
        val near = triangle(55.75, 37.62)
        // The two triangles are 0.002 degrees apart, close enough at zoom 12 to form one cluster.
        val other = triangle(55.752, 37.622)
        source().apply { addObject(near); addObject(other) }

        val cluster = tapped(screen(55.75, 37.62)).single() as SimpleClusterObject
        assertEquals(listOf(near, other), cluster.objects)
        assertEquals("2", cluster.text)
        // The cluster sits about midway between 55.75 and 55.752.
        assertEquals(55.751, cluster.position!!.latitude, 1e-3)

        map.camera.position = map.camera.position.copy(zoom = Zoom(17f))
        // At zoom 17 the triangles separate, and a tap 0.0001 degrees inside the first finds only
        // it.
        assertEquals(listOf<MapObject>(near), tapped(screen(55.7501, 37.6201)))
    }

    @Test
    fun routeObjectIsFoundByALongTouchOnItsLine() {
        var route: TrafficRoute? = null
        // route!! below needs this completion to have run already, since no idle() comes between
        // the search and its use.
        TrafficRouter(DGis.context()).findRoute(RouteSearchPoint(GeoPoint(55.74, 37.60)), RouteSearchPoint(GeoPoint(55.76, 37.64)), RouteSearchOptions(CarRouteSearchOptions()))
            .onComplete({ route = it.single() }, { throw it })
        val line = RouteMapObject(route!!, true, RouteIndex(0)).also(source()::addObject)

        assertEquals(listOf<MapObject>(line), tapped(screen(55.75, 37.62), long = true))
        // A long touch away from the line finds nothing.
        assertEquals(emptyList<MapObject>(), tapped(screen(55.76, 37.60), long = true))
    }

    @Test
    fun geoJsonObjectsAreFoundWhileVisible() {
        // GeoJSON lists longitude before latitude. The polygon's closed ring makes a triangle, and
        // the line crosses it diagonally.
        val objects = parseGeoJson("""{"type": "FeatureCollection", "features": [
            {"type": "Feature", "geometry": {"type": "Polygon", "coordinates": [[[37.619, 55.749], [37.621, 55.749], [37.621, 55.751], [37.619, 55.749]]]}},
            {"type": "Feature", "geometry": {"type": "LineString", "coordinates": [[37.60, 55.74], [37.64, 55.76]]}}]}""")
        assertEquals(listOf(GeometryKind.POLYGON, GeometryKind.POLYLINE), objects.map { it.geometry.kind })
        source().apply { objects.forEach(::addObject) }

        val (area, line) = objects
        // The point 55.7495, 37.6205 lies inside the triangle and near the line; both are
        // returned, line first.
        assertEquals(listOf<MapObject>(line, area), tapped(screen(55.7495, 37.6205)))
        // A hidden object is skipped by hit tests.
        line.isVisible = false
        assertEquals(listOf<MapObject>(area), tapped(screen(55.7495, 37.6205)))
    }

    @Test
    fun dgisSourceHighlightsObjects() {
        val source = source() as DgisSource
        source.setHighlighted(listOf(DgisObjectId(1), DgisObjectId(2)), true)
        source.setHighlighted(listOf(DgisObjectId(1), DgisObjectId(3)), false)
        // Highlighting 1 and 2, then clearing 1 and 3, leaves only 2; clearing 3, never
        // highlighted, changes nothing.
        assertEquals(listOf(DgisObjectId(2)), source.highlightedObjectsChannel.value)
    }

    @Test
    fun disabledShiftGestureKeepsTheMapInPlace() {
        val gestures = controller.gestureRecognizer.getGestureManager()
        val point = map.camera.position.point
        // With shifting disabled a drag leaves the camera where it was.
        gestures.disableGesture(TransformGesture.SHIFT)
        drag(50f, 0f)
        assertEquals(point, map.camera.position.point)

        gestures.enableGesture(TransformGesture.SHIFT)
        drag(50f, 0f)
        // The map follows the finger, so dragging right moves the camera centre west.
        assertTrue(map.camera.position.point.longitude < point.longitude)
    }

    @Test
    fun mapBuilderCreatesTheMapItDescribes() {
        val source = DgisSource.createDgisSource(DGis.context())
        var built: Map? = null
        MapBuilder().setPosition(CameraPosition(GeoPoint(10.0, 20.0), Zoom(5f))).addSource(source).setSize(ScreenSize(400, 300))
            .createMap(DGis.context()).onComplete({ built = it }, { throw it })

        assertEquals(listOf(source), built!!.sources)
        // With a 400 x 300 size, the camera's point maps to the centre, 200, 150.
        assertEquals(ScreenPoint(200f, 150f), built!!.camera.projection.mapToScreen(GeoPointWithElevation(10.0, 20.0)))
    }

    @Test
    fun cameraPositionFitsObjectsAndZoomsOutOnlyAsFarAsNeeded() {
        // The first corner is south-west, the second north-east.
        val corners = listOf(GeoPoint(55.70, 37.50), GeoPoint(55.81, 37.72))
        // Padding the bottom by half the height leaves the upper half as the area to fit.
        val upperHalf = Padding(bottom = mapView.height / 2f)
        map.camera.position = calcPosition(map.camera, PolylineGeometry(corners), screenArea = upperHalf)
        // The corners span the upper half's width or height and sit around its centre.
        val (a, b) = corners.map { screen(it.latitude, it.longitude) }
        // The tighter side must fill the area exactly, so the larger fraction is 1. The south-west
        // corner lies lower on screen, hence a.y - b.y.
        assertEquals(1f, maxOf((b.x - a.x) / mapView.width, (a.y - b.y) / (mapView.height / 2f)), 0.001f)
        assertEquals(mapView.width / 2f, (a.x + b.x) / 2, 1f)
        // The midpoint sits at a quarter of the height, the centre of the upper half.
        assertEquals(mapView.height / 4f, (a.y + b.y) / 2, 1f)

        val zoom = map.camera.position.zoom
        // An object already in view leaves the zoom as it is.
        assertEquals(zoom, zoomOutToFit(map.camera, listOf(triangle(55.755, 37.61))).zoom)
        // An object far north makes the camera zoom out to take it in.
        val far = zoomOutToFit(map.camera, listOf(triangle(56.5, 37.61)))
        assertTrue(far.zoom.value < zoom.value)
        map.camera.position = far
        assertTrue(map.camera.projection.mapToScreen(GeoPointWithElevation(56.5, 37.61)) != null)
        assertTrue(map.camera.visibleRect.contains(GeoPoint(56.5, 37.61)))
    }

    @Test
    fun indoorControlListsTheLevelsOfTheBuildingUnderTheCamera() {
        val indoor = IndoorControl(activity).also { root.addView(it); it.bindToMap(controller, mapView) }
        val levels = indoor.findViewById<ViewGroup>(R.id.dgisIndoorControlLevelsContainer)
        // The control stays hidden while no building is under the camera.
        assertEquals(View.GONE, indoor.findViewById<View>(R.id.dgisIndoorControl).visibility)

        map.camera.position = CameraPosition(GeoPoint(55.755, 37.621), Zoom(17f))
        assertEquals(View.VISIBLE, indoor.findViewById<View>(R.id.dgisIndoorControl).visibility)
        val rows = (0 until levels.childCount).map { levels.getChildAt(it) as TextView }
        // Levels are listed top floor first; level "1", index 2, starts selected.
        assertEquals(listOf("3", "2", "1", "B1"), rows.map { it.text.toString() })
        assertEquals(listOf(false, false, true, false), rows.map { it.isSelected })

        rows[0].performClick()
        // Clicking a level selects it and clears the others.
        assertEquals(listOf(true, false, false, false), rows.map { it.isSelected })
        map.camera.position = CameraPosition(GeoPoint(55.70, 37.50), Zoom(17f))
        // With no building under the camera, the level list empties.
        assertEquals(0, levels.childCount)
    }

    @Test
    fun myLocationControlCentresTheCameraOnTheDeviceAndFollowsItUntilADrag() {
        val locations = shadowOf(activity.getSystemService(LocationManager::class.java))
        // Each fix goes through the location manager, then the looper is idled so the control
        // receives it.
        fun fix(latitude: Double, longitude: Double) {
            locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { this.latitude = latitude; this.longitude = longitude })
            idle()
        }
        val control = MyLocationControl(activity).also { root.addView(it); it.bindToMap(controller, mapView) }
        val button = control.findViewById<ImageButton>(R.id.dgis_my_location)
        // The button stays disabled until a first fix arrives.
        assertFalse(button.isEnabled)

        fix(55.70, 37.50)
        button.performClick()
        assertEquals(GeoPoint(55.70, 37.50), map.camera.position.point)
        // The click centres the camera on the fix and turns following on, so the next fix moves
        // the camera too.
        assertTrue(button.isActivated)
        fix(55.71, 37.51)
        assertEquals(GeoPoint(55.71, 37.51), map.camera.position.point)

        drag(50f, 0f)
        // A drag turns following off, so the later fix leaves the camera short of it.
        assertFalse(button.isActivated)
        fix(55.72, 37.52)
        assertTrue(map.camera.position.point.latitude < 55.72)
    }

    @Test
    fun paddingControlMakesItsAreaTheCameraPaddingUntilUnbound() {
        val area = MapPaddingControl(activity)
        root.addView(area, FrameLayout.LayoutParams(100, 80).apply { leftMargin = 10; topMargin = 20 })
        area.bindToMap(controller, mapView)
        idle()
        // A 100 x 80 area at 10, 20 leaves padding of 10 left, 20 top, width - 110 right and
        // height - 100 bottom.
        assertEquals(Padding(10f, 20f, mapView.width - 110f, mapView.height - 100f), map.camera.padding)

        area.unbindFromMap()
        // Unbinding resets the camera padding to Padding().
        assertEquals(Padding(), map.camera.padding)
    }

    @Test
    fun snapToMapLayoutKeepsItsChildrenOverTheirPoints() {
        // The layout is bound to the controller only, with no view.
        val layout = SnapToMapLayout(activity).also { root.addView(it); it.bindToMap(controller) }
        // The layout measures its children at their own size.
        val pin = View(activity).apply { minimumWidth = 20; minimumHeight = 10 }
        // With anchor 0.5, 1 the pin's bottom centre sits on the point, so its translation is the
        // point minus 10 (half of 20) in x and minus 10 (all of 10) in y.
        layout.addView(pin, SnapToMapLayout.LayoutParams(20, 10, GeoPointWithElevation(55.75, 37.62), Anchor(0.5f, 1f)))
        idle()
        val at = screen(55.75, 37.62)
        // The first pass checks placement with no drag; the second drags 30, 20 and the pin must
        // move with the map by that offset.
        for ((dx, dy) in listOf(0f to 0f, 30f to 20f)) {
            drag(dx, dy)
            idle()
            assertEquals(at.x - 10 + dx, pin.translationX, 0.5f)
            assertEquals(at.y - 10 + dy, pin.translationY, 0.5f)
        }
    }
}
