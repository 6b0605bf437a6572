package ru.alneria.sdk.map

import android.app.Activity
import android.graphics.PixelFormat
import android.os.Looper
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import ru.alneria.sdk.DGis
import ru.alneria.sdk.R
import ru.alneria.sdk.coordinates.Bearing
import ru.alneria.sdk.coordinates.GeoPoint
import ru.alneria.sdk.geometry.GeoPointWithElevation

@RunWith(RobolectricTestRunner::class)
class MapViewTest {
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
    private val controller get() = model.controller!!
    private val map get() = controller.map

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun touch(action: Int, x: Float, y: Float, time: Long = 0) =
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0))

    // The window manager shows the window and reports the map surface, as on a device.
    @Before
    fun showSurface() {
        ReflectionHelpers.callInstanceMethod<Unit>(
            activity.window.decorView.parent, "dispatchAppVisibility", ClassParameter.from(Boolean::class.javaPrimitiveType, true),
        )
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val surface = mapView.getChildAt(0) as SurfaceView
        shadowOf(surface).fakeSurfaceHolder.emitSurfaceChanged(PixelFormat.RGBA_8888, surface.width, surface.height)
        idle()
    }

    @Test
    fun mapViewGetsItsMapAndShowsTheCopyright() {
        assertEquals(GeoPoint(55.75, 37.62), map.camera.position.point)
        assertEquals(View.VISIBLE, mapView.findViewById<View>(R.id.ivLogo).visibility)
        // The cover over the map goes once the map is drawn.
        assertEquals(View.GONE, mapView.getChildAt(1).visibility)
    }

    @Test
    fun objectAddedIsFoundByATapAtItsPointOnly() {
        val source = DgisSource.createDgisSource(DGis.context()).also(map::addSource)
        val marker = Polygon(PolygonOptions(listOf(listOf(
            GeoPoint(55.749, 37.619), GeoPoint(55.749, 37.621), GeoPoint(55.751, 37.621), GeoPoint(55.751, 37.619),
        ))))
        source.addObject(marker)
        val tapped = mutableListOf<List<MapObject>>()
        controller.renderedObjectObserver.getObjectTapped().connect { found -> tapped += found.map { it.item } }

        val at = map.camera.projection.mapToScreen(GeoPointWithElevation(55.75, 37.62))!!
        for ((x, y) in listOf(at.x to at.y, 5f to 5f)) {
            touch(MotionEvent.ACTION_DOWN, x, y)
            touch(MotionEvent.ACTION_UP, x, y, time = 100)
        }

        assertEquals(listOf(listOf<MapObject>(marker), emptyList()), tapped)
    }

    @Test
    fun dragMovesTheMapUnderTheFinger() {
        val point = GeoPointWithElevation(55.75, 37.62)
        val from = map.camera.projection.mapToScreen(point)!!

        touch(MotionEvent.ACTION_DOWN, from.x, from.y)
        touch(MotionEvent.ACTION_MOVE, from.x + 30, from.y + 20, time = 50)
        touch(MotionEvent.ACTION_MOVE, from.x + 60, from.y + 40, time = 100)
        touch(MotionEvent.ACTION_UP, from.x + 60, from.y + 40, time = 150)

        val to = map.camera.projection.mapToScreen(point)!!
        assertEquals(from.x + 60, to.x, 0.5f)
        assertEquals(from.y + 40, to.y, 0.5f)
    }

    @Test
    fun zoomAndCompassControlsChangeTheCamera() {
        val zoom = ZoomControl(activity).also { root.addView(it); it.bindToMap(controller, mapView) }
        val compass = CompassControl(activity).also { root.addView(it); it.bindToMap(controller, mapView) }
        val zoomIn = zoom.findViewById<ImageButton>(R.id.dgis_zoom_in)

        zoomIn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        zoomIn.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        assertEquals(13f, map.camera.position.zoom.value)

        map.camera.position = map.camera.position.copy(zoom = Zoom(20f), bearing = Bearing(30.0))
        // At the highest zoom the zoom-in button gives up.
        assertFalse(zoomIn.isEnabled)
        val needle = compass.getChildAt(0)
        assertEquals(-30f, needle.rotation)

        needle.performClick()
        assertEquals(0.0, map.camera.position.bearing.value, 0.0)
    }
}
