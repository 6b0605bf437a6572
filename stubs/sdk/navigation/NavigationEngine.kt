/*
 * Stand-in for the native navigator (NavigationManager, its UI model and trip highlights). start
 * puts the navigator on a route at its start; startSimulation then drives along it once a second
 * of the main looper's clock at the speed of the route's leg under the position, up to the finish.
 */
package stubs.sdk.navigation

import android.os.Handler
import android.os.Looper
import kotlin.math.max
import kotlin.math.min
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import ru.alneria.sdk.Context
import ru.alneria.sdk.Duration
import ru.alneria.sdk.MutableStatefulChannel
import ru.alneria.sdk.NativeObject
import ru.alneria.sdk.navigation.Model
import ru.alneria.sdk.navigation.RouteBuildOptions
import ru.alneria.sdk.navigation.TripHighlights
import ru.alneria.sdk.navigation.TripHighlightsCollector
import ru.alneria.sdk.routing.RouteDistance
import ru.alneria.sdk.routing.RoutePoint
import ru.alneria.sdk.routing.TrafficRoute
import ru.alneria.sdk.routing.TrafficRouter
import stubs.sdk.NativeHeap
import stubs.sdk.routing.RouteData
import stubs.sdk.routing.RouteEngine

class NavigationState {
    val route = MutableStatefulChannel(RouteEngine.trafficRoute(RouteData.EMPTY))
    val position = MutableStatefulChannel<RoutePoint?>(null)
    var elapsedMs = 0L
    var maxSpeed = 0.0
    var finishReached = false
    private val handler = Handler(Looper.getMainLooper())
    private val data: RouteData get() = NativeHeap.of(route.value)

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
        if (next < data.lengthMm) handler.postDelayed(::drive, TICK_MS) else finishReached = true
    }

    companion object {
        const val TICK_MS = 1000L
    }
}

private val NativeObject.navigation: NavigationState get() = NativeHeap.of(this)

@Implements(className = "ru.alneria.sdk.navigation.NavigationManager")
class ShadowNavigationManager {
    @RealObject private lateinit var real: NativeObject

    @Implementation fun _uiModel() = Model(NativeHeap.put(real.navigation))

    @Implementation fun _tripHighlightsCollector() = TripHighlightsCollector(NativeHeap.put(real.navigation))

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
