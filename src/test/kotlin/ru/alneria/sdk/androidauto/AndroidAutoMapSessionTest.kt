package ru.alneria.sdk.androidauto

import android.content.Intent
import androidx.car.app.Screen
import androidx.lifecycle.Lifecycle.Event
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.alneria.sdk.Color
import ru.alneria.sdk.MutableStatefulChannel
import ru.alneria.sdk.coordinates.GeoPoint
import ru.alneria.sdk.map.CameraPosition
import ru.alneria.sdk.map.Fixed
import ru.alneria.sdk.map.Map
import ru.alneria.sdk.map.MapAppearance
import ru.alneria.sdk.map.MapTheme
import ru.alneria.sdk.map.MapVisibilityState
import ru.alneria.sdk.map.Zoom
import ru.alneria.sdk.map.MapControllerOptions
import stubs.sdk.androidauto.CarHost

@RunWith(RobolectricTestRunner::class)
class AndroidAutoMapSessionTest {
    /**
     * Every map passed to onMapReady is collected here, so the test can tell whether a second
     * surface led to a second map.
     */
    private val maps = mutableListOf<Map>()
    /**
     * The session starts its camera at 55.75, 37.62 with zoom 10. Throwing from onCreateScreen
     * makes the test fail if this path ever asks for a screen.
     */
    private val session = object : AndroidAutoMapSession(MapControllerOptions(CameraPosition(GeoPoint(55.75, 37.62), Zoom(10f)))) {
        override fun onCreateScreen(intent: Intent): Screen = throw UnsupportedOperationException()
        override fun onMapReady(map: Map) { maps += map }
    }
    private val host = CarHost(session, RuntimeEnvironment.getApplication())

    @Test
    fun `the host's surface brings a map that follows scrolls and scales and goes with the session`() {
        // The session is created and started before any surface exists; the 800 x 480 surface at
        // density 160 then brings the map.
        host.lifecycle(Event.ON_CREATE)
        host.lifecycle(Event.ON_START)
        host.surfaceAvailable(800, 480, 160)
        // single() fails unless onMapReady ran exactly once.
        val map = maps.single()
        assertEquals(MapVisibilityState.VISIBLE, map.mapVisibilityState)
        // The camera handle is read inside use, so it is closed once the position is copied out.
        val start = map.camera.use { it.position }

        // A 100 px horizontal scroll must raise the camera's longitude.
        host.scroll(100f, 0f)
        host.scale(400f, 240f, 0f) // dropped: no zoom to -infinity
        // A scale factor of 2 adds log2(2) = 1 to the zoom. Because factor 0 was dropped, the
        // total change checked below is exactly +1.
        host.scale(400f, 240f, 2f)
        val moved = map.camera.use { it.position }
        assertTrue(moved.point.longitude > start.point.longitude)
        assertEquals(start.zoom.value + 1, moved.zoom.value, 0.001f)

        // A new surface takes the same map.
        host.surfaceDestroyed()
        host.surfaceAvailable(1024, 600, 160)
        // Still one map after the second surface, so the map outlives its surface.
        assertEquals(1, maps.size)

        host.lifecycle(Event.ON_STOP)
        assertEquals(MapVisibilityState.HIDDEN, map.mapVisibilityState)
        @Suppress("UNCHECKED_CAST") val hideCopyright = map.hideCopyrightChannel as MutableStatefulChannel<Boolean>
        host.lifecycle(Event.ON_DESTROY)
        assertNull(session.renderer)
        // The session has let the map go: the appearance no longer reaches it, nor the map's
        // copyright state the session's copyright.
        val dark = MapTheme(Color(0xFF000000.toInt()))
        session.setAppearance(MapAppearance(Fixed(dark)))
        assertNotEquals(dark, map.theme)
        hideCopyright.value = true
        assertFalse(session.copyright.hidden)
    }
}
