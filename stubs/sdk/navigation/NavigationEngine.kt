/*
 * Stand-in for the native navigator (NavigationManager, its UI model, trip highlights, settings,
 * voices, the other parts it hands out and the mini map). start puts the navigator on a route at its start; startSimulation then
 * drives along it once a second of the main looper's clock at the speed of the route's leg under
 * the position, up to the finish, which counts as reached within the finish detector's soft limit.
 * It has one route and no traffic data: no alternatives and no jams; one built-in voice; lane signs
 * without lanes. A mini map's camera follows the navigator's position.
 */
package stubs.sdk.navigation

import android.os.Handler
import android.os.Looper
import java.util.EnumSet
import java.util.WeakHashMap
import kotlin.math.max
import kotlin.math.min
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import ru.alneria.sdk.Context
import ru.alneria.sdk.Duration
import ru.alneria.sdk.MutableStatefulChannel
import ru.alneria.sdk.NativeObject
import ru.alneria.sdk.StatefulChannel
import ru.alneria.sdk.map.Map
import ru.alneria.sdk.navigation.AlternativeRoutesProviderSettings
import ru.alneria.sdk.navigation.FinishDetector
import ru.alneria.sdk.navigation.IndoorDetector
import ru.alneria.sdk.navigation.LanesControlImage
import ru.alneria.sdk.navigation.MapLocationController
import ru.alneria.sdk.navigation.Model
import ru.alneria.sdk.navigation.NavigationFollowController
import ru.alneria.sdk.navigation.RouteBuildOptions
import ru.alneria.sdk.navigation.RouteRebuilder
import ru.alneria.sdk.navigation.SimulationSettings
import ru.alneria.sdk.navigation.SoundCategory
import ru.alneria.sdk.navigation.SoundNotificationSettings
import ru.alneria.sdk.navigation.SpeedCameraNotification
import ru.alneria.sdk.navigation.TrafficJamDetector
import ru.alneria.sdk.navigation.TrafficJamInfo
import ru.alneria.sdk.navigation.TripHighlights
import ru.alneria.sdk.navigation.TripHighlightsCollector
import ru.alneria.sdk.navigation.Voice
import ru.alneria.sdk.navigation.VoiceManager
import ru.alneria.sdk.navigation.VoiceSelector
import ru.alneria.sdk.routing.RouteDistance
import ru.alneria.sdk.routing.RouteLaneSign
import ru.alneria.sdk.routing.RoutePoint
import ru.alneria.sdk.routing.RouterType
import ru.alneria.sdk.routing.TrafficRoute
import ru.alneria.sdk.routing.TrafficRouter
import stubs.sdk.NativeHeap
import stubs.sdk.routing.Mode
import stubs.sdk.routing.RouteData
import stubs.sdk.routing.RouteEngine

/**
 * NavigationSettings and NavigationState live in NativeHeap under the navigator's handle. Each
 * shadow gets its state back from the real object's handle through the navigation or settings
 * property, and each sub-object is built on a handle to that same state or settings, so writes
 * through one are seen by the others. start clears the earlier run's callbacks, resets progress to
 * distance 0 and, when simulating, posts drive to the main looper. Each drive tick moves the
 * position by the leg speed times TICK_MS millimetres, capped at the route length: a leg speed of
 * 15 gives 15000 mm a tick. The finish is marked once the remainder is within vehicleSoftLimit for
 * CAR, TAXI, TRUCK and MOTORCYCLE routes, or softLimit otherwise. Ticks stop at the route's end,
 * at a point with no leg, or on stop.
 */
class NavigationSettings {
    var softLimit = RouteDistance(0)
    var hardLimit = RouteDistance(0)
    var vehicleSoftLimit = RouteDistance(0)
    var vehicleHardLimit = RouteDistance(0)
    var straightLineLimit = 0.0
    var alternativeRoutes = false
    var betterRoute = false
    var routeSearchDelay = Duration(0)
    var suggestedRouteSearchDelay = Duration(0)
    var betterRouteTimeCost = Duration(0)
    var betterRouteLength = RouteDistance(0)
    var routerType = RouterType.HYBRID
    var northUp = false
    var userControl = false
    var soundCategories: EnumSet<SoundCategory> = EnumSet.allOf(SoundCategory::class.java)
    var speedCamera = SpeedCameraNotification.WITH_SPEED_LIMIT_EXCEEDED
}

class NavigationState {
    val route = MutableStatefulChannel(RouteEngine.trafficRoute(RouteData.EMPTY))
    val position = MutableStatefulChannel<RoutePoint?>(null)
    val settings = NavigationSettings()
    val trafficJam = MutableStatefulChannel(TrafficJamInfo(RoutePoint(RouteDistance(0)), RoutePoint(RouteDistance(0)), Duration(0)))
    var elapsedMs = 0L
    var maxSpeed = 0.0
    var finishReached = false
    private val handler = Handler(Looper.getMainLooper())
    val data: RouteData get() = NativeHeap.of(route.value)

    fun start(trafficRoute: TrafficRoute?, simulate: Boolean) {
        stop()
        trafficRoute ?: return
        route.value = trafficRoute
        position.value = RoutePoint(RouteDistance(0))
        elapsedMs = 0
        maxSpeed = 0.0
        finishReached = false
        if (simulate) handler.postDelayed(::drive, TICK_MS)
    }

    fun stop() = handler.removeCallbacksAndMessages(null)

    fun remainingMs(): Long? = data.takeIf { it.legs.isNotEmpty() }?.remainingMs(position.value?.distance?.millimeters ?: 0)

    private fun drive() {
        val at = position.value?.distance?.millimeters ?: 0
        val speed = data.legAt(at)?.speed ?: return
        val next = min(data.lengthMm, at + (speed * TICK_MS).toLong())
        elapsedMs += TICK_MS
        maxSpeed = max(maxSpeed, speed)
        position.value = RoutePoint(RouteDistance(next))
        val limit = if (data.mode in VEHICLES) settings.vehicleSoftLimit else settings.softLimit
        if (data.lengthMm - next <= limit.millimeters) finishReached = true
        if (next < data.lengthMm) handler.postDelayed(::drive, TICK_MS)
    }

    companion object {
        const val TICK_MS = 1000L
        val VEHICLES = setOf(Mode.CAR, Mode.TAXI, Mode.TRUCK, Mode.MOTORCYCLE)
    }
}

private val NativeObject.navigation: NavigationState get() = NativeHeap.of(this)

@Implements(className = "ru.alneria.sdk.navigation.NavigationManager")
class ShadowNavigationManager {
    @RealObject private lateinit var real: NativeObject

    @Implementation fun _uiModel() = Model(NativeHeap.put(real.navigation))

    @Implementation fun _tripHighlightsCollector() = TripHighlightsCollector(NativeHeap.put(real.navigation))

    @Implementation fun _finishDetector() = FinishDetector(NativeHeap.put(real.navigation.settings))

    @Implementation fun _alternativeRoutesProviderSettings() = AlternativeRoutesProviderSettings(NativeHeap.put(real.navigation.settings))

    @Implementation fun _mapLocationController() = MapLocationController(NativeHeap.put(real.navigation.settings))

    @Implementation fun _soundNotificationSettings() = SoundNotificationSettings(NativeHeap.put(real.navigation.settings))

    @Implementation fun _trafficJamDetector() = TrafficJamDetector(NativeHeap.put(real.navigation))

    @Implementation fun _voiceSelector() = VoiceSelector(NativeHeap.put(real.navigation))

    @Implementation fun _simulationSettings() = SimulationSettings(NativeHeap.put(real.navigation.settings))

    @Implementation fun _routeRebuilder() = RouteRebuilder(NativeHeap.put(real.navigation))

    @Implementation fun _mapFollowController() = NavigationFollowController(NativeHeap.put(real.navigation.settings))

    @Implementation fun _indoorDetector() = IndoorDetector(NativeHeap.put(real.navigation))

    @Implementation fun start(routeBuildOptions: RouteBuildOptions, trafficRoute: TrafficRoute?) = real.navigation.start(trafficRoute, false)

    @Implementation fun startSimulation(routeBuildOptions: RouteBuildOptions, trafficRoute: TrafficRoute?) = real.navigation.start(trafficRoute, true)

    @Implementation fun stop() = real.navigation.stop()

    companion object {
        @JvmStatic
        @Implementation
        fun _constructor(platformContext: Context, trafficRouter: TrafficRouter?): Long = NativeHeap.put(NavigationState())
    }
}

@Implements(className = "ru.alneria.sdk.navigation.Model")
class ShadowModel {
    @RealObject private lateinit var real: NativeObject

    @Implementation fun _routeChannel() = real.navigation.route

    @Implementation fun _routePositionChannel() = real.navigation.position

    @Implementation fun getDuration() = real.navigation.remainingMs()?.let { Duration(it) }
}

@Implements(className = "ru.alneria.sdk.navigation.TripHighlightsCollector")
class ShadowTripHighlightsCollector {
    @RealObject private lateinit var real: NativeObject

    @Implementation
    fun _tripHighlights() = real.navigation.let {
        TripHighlights(
            tripDuration = Duration(it.elapsedMs),
            tripDistance = ((it.position.value?.distance?.millimeters ?: 0) / 1000).toInt(),
            maxTripSpeed = it.maxSpeed,
            finishReached = it.finishReached,
            visitedRegionIds = emptyList(),
        )
    }
}

private val NativeObject.settings: NavigationSettings get() = NativeHeap.of(this)

@Implements(className = "ru.alneria.sdk.navigation.FinishDetector")
class ShadowFinishDetector {
    @RealObject private lateinit var real: NativeObject

    @Implementation fun _softLimitMeters() = real.settings.softLimit
    @Implementation fun _setSoftLimitMeters(limit: RouteDistance) { real.settings.softLimit = limit }
    @Implementation fun _hardLimitMeters() = real.settings.hardLimit
    @Implementation fun _setHardLimitMeters(limit: RouteDistance) { real.settings.hardLimit = limit }
    @Implementation fun _vehicleSoftLimitMeters() = real.settings.vehicleSoftLimit
    @Implementation fun _setVehicleSoftLimitMeters(limit: RouteDistance) { real.settings.vehicleSoftLimit = limit }
    @Implementation fun _vehicleHardLimitMeters() = real.settings.vehicleHardLimit
    @Implementation fun _setVehicleHardLimitMeters(limit: RouteDistance) { real.settings.vehicleHardLimit = limit }
    @Implementation fun _distanceToFinishInStraightLineLimitMeters() = real.settings.straightLineLimit
    @Implementation fun _setDistanceToFinishInStraightLineLimitMeters(limit: Double) { real.settings.straightLineLimit = limit }
}

@Implements(className = "ru.alneria.sdk.navigation.AlternativeRoutesProviderSettings")
class ShadowAlternativeRoutesProviderSettings {
    @RealObject private lateinit var real: NativeObject

    @Implementation fun _alternativeRoutesEnabled() = real.settings.alternativeRoutes
    @Implementation fun _setAlternativeRoutesEnabled(enabled: Boolean) { real.settings.alternativeRoutes = enabled }
    @Implementation fun _betterRouteEnabled() = real.settings.betterRoute
    @Implementation fun _setBetterRouteEnabled(enabled: Boolean) { real.settings.betterRoute = enabled }
    @Implementation fun _routeSearchDelay() = real.settings.routeSearchDelay
    @Implementation fun _setRouteSearchDelay(delay: Duration) { real.settings.routeSearchDelay = delay }
    @Implementation fun _onAlternativeRoutesSuggestedRouteSearchDelay() = real.settings.suggestedRouteSearchDelay
    @Implementation fun _setOnAlternativeRoutesSuggestedRouteSearchDelay(delay: Duration) { real.settings.suggestedRouteSearchDelay = delay }
    @Implementation fun _betterRouteTimeCostThreshold() = real.settings.betterRouteTimeCost
    @Implementation fun _setBetterRouteTimeCostThreshold(threshold: Duration) { real.settings.betterRouteTimeCost = threshold }
    @Implementation fun _betterRouteLengthThreshold() = real.settings.betterRouteLength
    @Implementation fun _setBetterRouteLengthThreshold(threshold: RouteDistance) { real.settings.betterRouteLength = threshold }
    @Implementation fun _routerType() = real.settings.routerType
    @Implementation fun _setRouterType(routerType: RouterType) { real.settings.routerType = routerType }
}

@Implements(className = "ru.alneria.sdk.navigation.MapLocationController")
class ShadowMapLocationController {
    @RealObject private lateinit var real: NativeObject

    @Implementation fun _mapToNorthOrientation() = real.settings.northUp
    @Implementation fun _setMapToNorthOrientation(enable: Boolean) { real.settings.northUp = enable }
    @Implementation fun _userControlOverMap() = real.settings.userControl
    @Implementation fun _setUserControlOverMap(enable: Boolean) { real.settings.userControl = enable }
}

@Implements(className = "ru.alneria.sdk.navigation.SoundNotificationSettings")
class ShadowSoundNotificationSettings {
    @RealObject private lateinit var real: NativeObject

    @Implementation fun _enabledSoundCategories(): EnumSet<SoundCategory> = real.settings.soundCategories.clone()
    @Implementation fun _setEnabledSoundCategories(soundCategories: EnumSet<SoundCategory>) { real.settings.soundCategories = soundCategories.clone() }
    @Implementation fun _speedCameraNotification() = real.settings.speedCamera
    @Implementation fun _setSpeedCameraNotification(notification: SpeedCameraNotification) { real.settings.speedCamera = notification }
}

@Implements(className = "ru.alneria.sdk.navigation.TrafficJamDetector")
class ShadowTrafficJamDetector {
    @RealObject private lateinit var real: NativeObject

    @Implementation fun _trafficJamInfoChannel(): StatefulChannel<TrafficJamInfo> = real.navigation.trafficJam
    @Implementation fun _trafficJamInfo() = real.navigation.trafficJam.value
}

@Implements(className = "ru.alneria.sdk.navigation.VoiceManager")
class ShadowVoiceManager {
    @RealObject private lateinit var real: NativeObject
    private val voices: MutableStatefulChannel<List<Voice>> get() = NativeHeap.of(real)

    @Implementation fun _voicesChannel(): StatefulChannel<List<Voice>> = voices
    @Implementation fun _voices() = voices.value
    @Implementation fun _getDefaultVoice() = voices.value.first()

    companion object {
        private val managers = WeakHashMap<Context, VoiceManager>()

        // The voice manager is internal to the SDK, so the answer is typed as its base class.
        @JvmStatic @Implementation @Synchronized
        fun instance(context: Context): NativeObject =
            managers.getOrPut(context) { VoiceManager(NativeHeap.put(MutableStatefulChannel(listOf(Voice(NativeHeap.put(Unit)))))) }
    }
}

@Implements(className = "ru.alneria.sdk.navigation.NavigationGlobal")
class ShadowNavigationGlobal {
    companion object {
        @JvmStatic @Implementation
        fun getLanesControlImages(laneSign: RouteLaneSign, maxCount: Int, ignoreActiveManeuver: Boolean) = emptyList<LanesControlImage>()
    }
}

@Implements(className = "ru.alneria.sdk.navigation.MiniMapControlModel")
class ShadowMiniMapControlModel {
    companion object {
        @JvmStatic @Implementation
        fun _constructor(context: Context, model: Model, map: Map): Long {
            val navigation = NativeHeap.of<NavigationState>(model)
            val camera = map.camera
            return NativeHeap.put(model.routePositionChannel.connect { position ->
                position?.let { camera.position = camera.position.copy(point = navigation.data.pointAt(it.distance.millimeters)) }
            })
        }
    }
}
