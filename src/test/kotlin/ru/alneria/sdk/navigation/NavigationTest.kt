package ru.alneria.sdk.navigation

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.widget.TextView
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.alneria.sdk.DGis
import ru.alneria.sdk.R
import ru.alneria.sdk.coordinates.GeoPoint
import ru.alneria.sdk.routing.CarRouteSearchOptions
import ru.alneria.sdk.routing.RouteDistance
import ru.alneria.sdk.routing.RoutePoint
import ru.alneria.sdk.routing.RouteSearchOptions
import ru.alneria.sdk.routing.RouteSearchPoint
import ru.alneria.sdk.routing.TrafficRoute
import ru.alneria.sdk.routing.TrafficRouter
import ru.alneria.sdk.routing.TrafficSpeedColor
import ru.alneria.sdk.routing.TrafficSpeedColorRouteLongEntry

@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun simulatedNavigationReachesFinishAndOverviewShowsRemainingDistance() {
        val finish = RouteSearchPoint(GeoPoint(55.01, 37.0))
        val options = RouteSearchOptions(CarRouteSearchOptions())
        var route: TrafficRoute? = null
        TrafficRouter(DGis.context()).findRoute(RouteSearchPoint(GeoPoint(55.0, 37.0)), finish, options)
            .onComplete({ route = it.single() }, { throw it })
        val manager = NavigationManager(DGis.context())
        val overview = RouteOverviewControl(context).apply { model = manager.uiModel }
        val distance = overview.findViewById<TextView>(R.id.dgisNavigatorRouteOverviewDistanceTextView)
        assertEquals("--", distance.text)

        manager.startSimulation(RouteBuildOptions(finish, options), route)
        // 30 s at 60 km/h: 500 of 1112 m driven.
        idleFor(30)
        assertEquals("611 м", distance.text)
        assertFalse(manager.tripHighlightsCollector.tripHighlights.finishReached)

        idleFor(60)
        assertEquals("0 м", distance.text)
        assertEquals(0L, manager.uiModel.getDuration()?.milliseconds)
        val highlights = manager.tripHighlightsCollector.tripHighlights
        assertTrue(highlights.finishReached)
        assertEquals(1111, highlights.tripDistance)
    }

    @Test
    fun trafficLineBitmapColoursItsSegmentsFromTheBottom() {
        val colors = TrafficLineColors(Color.GRAY, Color.GREEN, Color.BLACK, Color.YELLOW, Color.RED, Color.MAGENTA, Color.CYAN, Color.BLUE)
        fun entry(startMm: Long, color: TrafficSpeedColor) = TrafficSpeedColorRouteLongEntry(RoutePoint(RouteDistance(startMm)), RouteDistance(250_000), color)
        val entries = listOf(entry(0, TrafficSpeedColor.RED), entry(500_000, TrafficSpeedColor.YELLOW), entry(600_000, TrafficSpeedColor.DEEP_RED))

        val bitmap = (runBlocking { createTrafficLineDrawable(context, 100, 1_000_000.0, entries, colors) } as BitmapDrawable).bitmap

        // Row 99 is the route start; later layers paint over earlier ones where they overlap.
        assertEquals(listOf(Color.RED, Color.GREEN, Color.YELLOW, Color.MAGENTA, Color.GREEN),
            listOf(99, 60, 45, 30, 10).map { bitmap.getPixel(0, it) })
        assertEquals(Color.GRAY, (runBlocking { createTrafficLineDrawable(context, 100, 1_000_000.0, emptyList(), colors) } as ColorDrawable).color)
        assertNull(runBlocking { createTrafficLineDrawable(context, 100, 0.0, entries, colors) })
    }
}
