/*
 * Robolectric tests for the navigator. A simulated trip along a found route moves the route
 * overview's distance text, the mini-map camera and the trip highlights as the main looper clock
 * advances. Map controls bound to a map change its camera, its traffic and parking layers and
 * their own visibility. The road-event overlay posts an event, sound settings are kept either per
 * manager or shared, and the traffic line drawable is checked pixel by pixel. Helpers build a map
 * at 55°, 37° with zoom 12, bind controls to it inside a lazily created activity and send touches.
 * Time moves only through idleFor, so every asserted value follows from the simulated seconds.
 */
package ru.alneria.sdk.navigation

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import java.time.Duration
import java.util.EnumSet
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.alneria.sdk.DGis
import ru.alneria.sdk.DgisObjectId
import ru.alneria.sdk.R
import ru.alneria.sdk.ScreenSize
import ru.alneria.sdk.coordinates.GeoPoint
import ru.alneria.sdk.geometry.GeoPointWithElevation
import ru.alneria.sdk.geometry.PolylineGeometry
import ru.alneria.sdk.map.CameraPosition
import ru.alneria.sdk.map.Map
import ru.alneria.sdk.map.MapControl
import ru.alneria.sdk.map.MapController
import ru.alneria.sdk.map.MapControllerOptions
import ru.alneria.sdk.map.MapSurfaceProvider
import ru.alneria.sdk.map.Zoom
import ru.alneria.sdk.road_events.RoadEventType
import ru.alneria.sdk.routing.CarRouteSearchOptions
import ru.alneria.sdk.routing.RouteDistance
import ru.alneria.sdk.routing.RoutePoint
import ru.alneria.sdk.routing.RouteSearchOptions
import ru.alneria.sdk.routing.RouteSearchPoint
import ru.alneria.sdk.routing.TrafficRoute
import ru.alneria.sdk.routing.TrafficRouter
import ru.alneria.sdk.routing.TrafficSpeedColor
import ru.alneria.sdk.routing.TrafficSpeedColorRouteLongEntry
import stubs.sdk.road_events.StubRoadEvents

@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Built lazily, so only tests that bind controls create an activity; setup() takes it through
     * its lifecycle to the resumed state.
     */
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    /**
     * The root becomes the content view, so the controls added to it live in the activity's view
     * hierarchy.
     */
    private val root by lazy { FrameLayout(activity).also(activity::setContentView) }

    /**
     * Advances the main looper's clock by the given seconds and runs everything posted within that
     * span. The simulated drive and the controls' fade timer move only through this call.
     */
    private fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * The controller future is expected to complete inside onComplete. If it does not, controller
     * stays null and the !! throws.
     */
    private fun map(): Map {
        var controller: MapController? = null
        MapController.create(DGis.context(), MapControllerOptions(position = CameraPosition(GeoPoint(55.0, 37.0), Zoom(12f))))
            .onComplete({ controller = it }, { throw it })
        // Giving the map a 400×800 surface gives the camera a viewport, so zooming, fitting and
        // screen projection have a size to work with.
        return controller!!.map.also { MapSurfaceProvider.get(it).setSurface(null, ScreenSize(400, 800)) }
    }

    /**
     * The control is added to root before binding, and bindToMap receives that same root as its
     * container.
     */
    private fun <T : MapControl> T.on(map: Map) = also {
        root.addView(it)
        it.bindToMap(map, root)
    }

    /**
     * Pre-order walk over a view and all its descendants, so filterIsInstance finds widgets at any
     * depth of the overlay.
     */
    private fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).all() } } ?: emptyList())

    /**
     * Each action becomes its own event at (1, 1) with time 0; DOWN followed by UP makes a tap.
     */
    private fun View.touch(vararg actions: Int) = actions.forEach { dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 1f, 1f, 0)) }

    @Test
    fun simulatedNavigationReachesFinishAndOverviewShowsRemainingDistance() {
        // The finish is 0.01° north of the start, a route of about 1112 m.
        val finish = RouteSearchPoint(GeoPoint(55.01, 37.0))
        val options = RouteSearchOptions(CarRouteSearchOptions())
        var route: TrafficRoute? = null
        TrafficRouter(DGis.context()).findRoute(RouteSearchPoint(GeoPoint(55.0, 37.0)), finish, options)
            .onComplete({ route = it.single() }, { throw it })
        val manager = NavigationManager(DGis.context())
        val overview = RouteOverviewControl(context).apply { model = manager.uiModel }
        val distance = overview.findViewById<TextView>(R.id.dgisNavigatorRouteOverviewDistanceTextView)
        // Before a route is set, the distance shows "--".
        assertEquals("--", distance.text)

        // The navigator's parts are handles of their own: closing one leaves the navigator running.
        manager.simulationSettings.use { assertTrue(it.isValid) }
        manager.startSimulation(RouteBuildOptions(finish, options), route)
        val miniMap = map()
        // The model is not kept; it is expected to keep moving miniMap's camera along with the
        // vehicle.
        MiniMapControlModel(DGis.context(), manager.uiModel, miniMap)
        // 30 s at 60 km/h: 500 of 1112 m driven.
        idleFor(30)
        // 1111.95 − 500 leaves 611.95 m, which is shown as "611 м".
        assertEquals("611 м", distance.text)
        // The camera follows the vehicle: 500 of 1112 m puts it that share of the way along the
        // 0.01° leg.
        assertEquals(55.0 + 0.01 * 500 / 1112, miniMap.camera.position.point.latitude, 1e-6)
        assertFalse(manager.tripHighlightsCollector.tripHighlights.finishReached)

        // Within the finish detector's soft limit the finish counts as reached.
        manager.finishDetector.vehicleSoftLimitMeters = RouteDistance(200_000)
        // After 55 s, about 916.7 m have been driven and 195.3 m are left.
        idleFor(25)
        assertEquals("195 м", distance.text)
        assertTrue(manager.tripHighlightsCollector.tripHighlights.finishReached)

        // After 90 s, 1500 m would have been driven, past the end. The remaining distance and
        // duration therefore stop at 0.
        idleFor(35)
        assertEquals("0 м", distance.text)
        assertEquals(0L, manager.uiModel.getDuration()?.milliseconds)
        val highlights = manager.tripHighlightsCollector.tripHighlights
        assertTrue(highlights.finishReached)
        // The trip distance is kept in whole metres, so 1111.95 becomes 1111.
        assertEquals(1111, highlights.tripDistance)
    }

    @Test
    fun navigationControlsChangeTheMapTheyAreBoundTo() {
        val map = map()
        val camera = map.camera
        // A tap on zoom-in raises the map's zoom from 12 to 13.
        ZoomControl(activity).on(map).findViewById<View>(R.id.dgisNavigatorZoomInButton).touch(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)
        assertEquals(13f, camera.position.zoom.value)

        val overview = ShowRouteControl(activity).on(map)
        val (from, to) = GeoPoint(55.1, 37.0) to GeoPoint(55.3, 37.3)
        overview.showRoute(PolylineGeometry(listOf(from, to)), null)
        assertTrue(overview.isRouteOverview)
        // Both ends of the line project to non-null screen points, so the camera has been fitted
        // to show the whole route.
        assertTrue(listOf(from, to).all { camera.projection.mapToScreen(GeoPointWithElevation(it.latitude, it.longitude)) != null })

        // The first child is the clickable button; activation is checked on that child.
        val follow = FollowControl(activity).on(map).getChildAt(0)
        follow.performClick()
        assertEquals(FollowControl.FOLLOW_BEHAVIOUR, camera.behaviour)
        assertTrue(follow.isActivated)
        // Following the position ends the route overview.
        assertFalse(overview.isRouteOverview)

        val traffic = TrafficControl(activity).on(map)
        traffic.getChildAt(0).performClick()
        assertTrue(traffic.findViewById<View>(R.id.dgisNavigatorTrafficControlIcon).isActivated)
        val parking = ParkingControl(activity).on(map)
        parking.getChildAt(0).performClick()
        assertTrue(parking.findViewById<View>(R.id.dgisNavigatorParkingButton).isActivated)

        // The map controls fade out 20 s after the last touch and come back on a touch.
        val controls = MapControls(activity).on(map)
        idleFor(20)
        // After 20 s with no touch, the visibility channel holds false.
        assertFalse(controls.visibilityChannel.value)
        controls.touch(MotionEvent.ACTION_DOWN)
        assertTrue(controls.visibilityChannel.value)

        // The stub data is expected to give object 101 this name.
        assertEquals("Эвакуатор 24", OrganisationNameProvider().apply { updateObjectId(DgisObjectId(101)) }.name.value)
    }

    @Test
    fun addRoadEventOverlaySendsTheEventAtTheMapCentreAndCloses() {
        val overlay = AddRoadEventControls(activity).on(map())
        overlay.show()
        // One simulated second lets the overlay's posted work run before its widgets are searched.
        idleFor(1)
        // The event type is chosen by its label text.
        overlay.all().filterIsInstance<TextView>().single { it.text == "Камера" }.performClick()
        // A camera is put on no lane.
        assertFalse(overlay.all().filterIsInstance<CheckBox>().first().isShown)
        overlay.all().filterIsInstance<EditText>().single().setText("60")
        overlay.all().filterIsInstance<Button>().single { it.text == "Отправить" }.performClick()
        idleFor(1)

        assertEquals("Событие добавлено", ShadowToast.getTextOfLatestToast())
        // Sending removes all of the overlay's children.
        assertEquals(0, overlay.childCount)
        val event = StubRoadEvents.events.last()
        // The event lands at the map centre that map() set, with the entered text as its
        // description.
        assertEquals(listOf(RoadEventType.CAMERA, "60", GeoPoint(55.0, 37.0)), listOf(event.type, event.description, event.point))
    }

    @Test
    fun soundCategoriesAreTheNavigatorsWhileVolumeAndMuteAreThePlatforms() {
        // Categories set through the first manager stay that manager's own, and the second starts
        // with all of them. Volume and mute set through the first manager read back the same
        // through the second.
        val first = NavigationManager(DGis.context()).soundNotificationSettings
        first.enabledSoundCategories = EnumSet.of(SoundCategory.ROUTE_END)
        first.notificationVolume = 40
        first.mute = true

        val second = NavigationManager(DGis.context()).soundNotificationSettings
        assertEquals(EnumSet.of(SoundCategory.ROUTE_END), first.enabledSoundCategories)
        assertEquals(EnumSet.allOf(SoundCategory::class.java), second.enabledSoundCategories)
        assertEquals(40 to true, second.notificationVolume to second.mute)
        val voices = VoiceManager.instance(DGis.context())
        // Only the default voice is available.
        assertEquals(listOf(voices.defaultVoice), voices.voices)
    }

    @Test
    fun trafficLineBitmapColoursItsSegmentsFromTheBottom() {
        val colors = TrafficLineColors(Color.GRAY, Color.GREEN, Color.BLACK, Color.YELLOW, Color.RED, Color.MAGENTA, Color.CYAN, Color.BLUE)
        fun entry(startMm: Long, color: TrafficSpeedColor) = TrafficSpeedColorRouteLongEntry(RoutePoint(RouteDistance(startMm)), RouteDistance(250_000), color)
        // Entries cover 0–250 m, 500–750 m and 600–850 m of a 1000 m route; each of the 100 rows
        // is about 10 m.
        val entries = listOf(entry(0, TrafficSpeedColor.RED), entry(500_000, TrafficSpeedColor.YELLOW), entry(600_000, TrafficSpeedColor.DEEP_RED))

        val bitmap = (runBlocking { createTrafficLineDrawable(context, 100, 1_000_000.0, entries, colors) } as BitmapDrawable).bitmap

        // Row 99 is the route start; later layers paint over earlier ones where they overlap.
        assertEquals(listOf(Color.RED, Color.GREEN, Color.YELLOW, Color.MAGENTA, Color.GREEN),
            listOf(99, 60, 45, 30, 10).map { bitmap.getPixel(0, it) })
        // With no entries, the result is a solid ColorDrawable in the first colour given.
        assertEquals(Color.GRAY, (runBlocking { createTrafficLineDrawable(context, 100, 1_000_000.0, emptyList(), colors) } as ColorDrawable).color)
        // A route length of zero yields no drawable at all.
        assertNull(runBlocking { createTrafficLineDrawable(context, 100, 0.0, entries, colors) })
    }
}
