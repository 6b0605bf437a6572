/*
 * Stand-in for the native routing engine (TrafficRouter, the route and its attributes, route
 * summaries). A route runs straight through its points; its length is the sum of the great-circle
 * distances between them, and each leg takes the time its mode's speed gives. A public transport
 * route walks to the first intermediate point, rides through the others as stops to the last one
 * and walks on to the finish; with fewer than two intermediate points it is walked.
 */
package stubs.sdk.routing

import kotlin.math.max
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import ru.alneria.sdk.Duration
import ru.alneria.sdk.Future
import ru.alneria.sdk.NativeObject
import ru.alneria.sdk.coordinates.GeoPoint
import ru.alneria.sdk.coordinates.distance
import ru.alneria.sdk.routing.BicycleRouteSummary
import ru.alneria.sdk.routing.CarRouteSummary
import ru.alneria.sdk.routing.GeoPointRouteAttribute
import ru.alneria.sdk.routing.MillisecondsRouteAttribute
import ru.alneria.sdk.routing.MotorcycleRouteSummary
import ru.alneria.sdk.routing.PedestrianRouteSummary
import ru.alneria.sdk.routing.PublicTransportInfo
import ru.alneria.sdk.routing.PublicTransportRouteInfo
import ru.alneria.sdk.routing.PublicTransportRoutePart
import ru.alneria.sdk.routing.PublicTransportStop
import ru.alneria.sdk.routing.PublicTransportTransfer
import ru.alneria.sdk.routing.PublicTransportTransferRouteLongAttribute
import ru.alneria.sdk.routing.PublicTransportTransferRouteLongEntry
import ru.alneria.sdk.routing.PublicTransportType
import ru.alneria.sdk.routing.Route
import ru.alneria.sdk.routing.RouteDistance
import ru.alneria.sdk.routing.RoutePoint
import ru.alneria.sdk.routing.RouteSearchOptions
import ru.alneria.sdk.routing.RouteSearchPoint
import ru.alneria.sdk.routing.RouteSummary
import ru.alneria.sdk.routing.RouteTollPaymentInfo
import ru.alneria.sdk.routing.ScooterRouteSummary
import ru.alneria.sdk.routing.Traffic
import ru.alneria.sdk.routing.TrafficRoute
import stubs.sdk.NativeHeap
import stubs.sdk.StubFuture

enum class Mode(speedKmh: Double) {
    CAR(60.0), TAXI(60.0), TRUCK(50.0), MOTORCYCLE(60.0), BICYCLE(15.0), SCOOTER(18.0), PEDESTRIAN(5.0), PUBLIC_TRANSPORT(25.0);

    /** Metres per second, which is also millimetres per millisecond. */
    val speed = speedKmh / 3.6
}

/** One stretch of a route, from and to a distance in millimetres, at one speed. */
class Leg(val fromMm: Long, val toMm: Long, val speed: Double, val transfer: PublicTransportTransfer? = null)

class RouteData(val points: List<GeoPoint>, val mode: Mode, val legs: List<Leg>) {
    val lengthMm: Long get() = legs.lastOrNull()?.toMm ?: 0

    fun legAt(mm: Long): Leg? = legs.firstOrNull { mm < it.toMm } ?: legs.lastOrNull()

    /** Milliseconds from [fromMm] to the finish. */
    fun remainingMs(fromMm: Long): Long = legs.sumOf { max(0L, it.toMm - max(it.fromMm, fromMm)) / it.speed }.toLong()

    companion object {
        val EMPTY = RouteData(emptyList(), Mode.CAR, emptyList())
    }
}

object RouteEngine {
    fun build(start: RouteSearchPoint, finish: RouteSearchPoint, options: RouteSearchOptions, via: List<RouteSearchPoint>): RouteData {
        val points = (listOf(start) + via + finish).map { it.coordinates }
        val at = points.indices.runningFold(0L) { sum, i -> if (i == 0) 0 else sum + (distance(points[i - 1], points[i]).value * 1000).toLong() }.drop(1)
        val mode = options.match({ Mode.BICYCLE }, { Mode.CAR }, { Mode.MOTORCYCLE }, { Mode.PEDESTRIAN }, { Mode.PUBLIC_TRANSPORT }, { Mode.SCOOTER }, { Mode.TAXI }, { Mode.TRUCK })
        val walk = Mode.PEDESTRIAN.speed
        val legs = when {
            mode != Mode.PUBLIC_TRANSPORT -> listOf(Leg(0, at.last(), mode.speed))
            via.size < 2 -> listOf(Leg(0, at.last(), walk))
            else -> {
                val alight = points.size - 2
                val type = options.asPublicTransport!!.transportTypes.firstOrNull() ?: PublicTransportType.BUS
                val info = PublicTransportRouteInfo("${stopName(points[1])} — ${stopName(points[alight])}", stopName(points[alight]), stopName(points[alight]), null, null)
                val transport = PublicTransportInfo(type, emptyList(), "", null, "", listOf(info))
                val ride = PublicTransportTransfer(listOf(PublicTransportRoutePart(listOf(transport), points.subList(2, alight).map { PublicTransportStop(stopName(it)) })))
                listOf(Leg(0, at[1], walk), Leg(at[1], at[alight], Mode.PUBLIC_TRANSPORT.speed, ride), Leg(at[alight], at.last(), walk))
            }
        }
        return RouteData(points, mode, legs)
    }

    private fun stopName(point: GeoPoint) = String.format(java.util.Locale.ROOT, "%.5f, %.5f", point.latitude, point.longitude)

    fun trafficRoute(data: RouteData) = TrafficRoute(NativeHeap.put(data))
}

private val NativeObject.route: RouteData get() = NativeHeap.of(this)

@Implements(className = "ru.alneria.sdk.routing.TrafficRouter")
class ShadowTrafficRouter {
    @Implementation
    fun findRoute(
        startPoint: RouteSearchPoint,
        finishPoint: RouteSearchPoint,
        routeSearchOptions: RouteSearchOptions,
        intermediatePoints: List<RouteSearchPoint>,
    ): Future<List<TrafficRoute>> =
        StubFuture.of(listOf(RouteEngine.trafficRoute(RouteEngine.build(startPoint, finishPoint, routeSearchOptions, intermediatePoints))))
}

@Implements(className = "ru.alneria.sdk.routing.TrafficRoute")
class ShadowTrafficRoute {
    @RealObject private lateinit var real: NativeObject

    @Implementation fun _route() = Route(NativeHeap.put(real.route))

    @Implementation fun _traffic() = Traffic(NativeHeap.put(real.route))

    @Implementation fun _routeTollPaymentInfos(): List<RouteTollPaymentInfo> = emptyList()
}

@Implements(className = "ru.alneria.sdk.routing.Route")
class ShadowRoute {
    @RealObject private lateinit var real: NativeObject

    @Implementation fun _geometry() = GeoPointRouteAttribute(NativeHeap.put(real.route))

    @Implementation fun _publicTransportTransfers() = PublicTransportTransferRouteLongAttribute(NativeHeap.put(real.route))
}

@Implements(className = "ru.alneria.sdk.routing.Traffic")
class ShadowTraffic {
    @RealObject private lateinit var real: NativeObject

    @Implementation fun _durations() = MillisecondsRouteAttribute(NativeHeap.put(real.route))
}

@Implements(className = "ru.alneria.sdk.routing.GeoPointRouteAttribute")
class ShadowGeoPointRouteAttribute {
    @RealObject private lateinit var real: NativeObject

    @Implementation fun _length() = RouteDistance(real.route.lengthMm)
}

@Implements(className = "ru.alneria.sdk.routing.MillisecondsRouteAttribute")
class ShadowMillisecondsRouteAttribute {
    @RealObject private lateinit var real: NativeObject

    @Implementation fun calculateDuration(point: RoutePoint) = Duration(real.route.remainingMs(point.distance.millimeters))
}

@Implements(className = "ru.alneria.sdk.routing.PublicTransportTransferRouteLongAttribute")
class ShadowPublicTransportTransferRouteLongAttribute {
    @RealObject private lateinit var real: NativeObject

    @Implementation
    fun _entries() = real.route.legs.map { leg ->
        PublicTransportTransferRouteLongEntry(RoutePoint(RouteDistance(leg.fromMm)), RouteDistance(leg.toMm - leg.fromMm), leg.transfer ?: PublicTransportTransfer(emptyList()))
    }
}

@Implements(className = "ru.alneria.sdk.routing.RouteSummaryProvider")
class ShadowRouteSummaryProvider {
    /** The stand-in knows no road classes: a vehicle's whole route counts as car roads. */
    @Implementation
    fun routeSummary(trafficRoute: TrafficRoute): RouteSummary {
        val route = NativeHeap.of<RouteData>(trafficRoute)
        val meters = (route.lengthMm / 1000).toInt()
        return when (route.mode) {
            Mode.CAR, Mode.TAXI, Mode.TRUCK -> RouteSummary(CarRouteSummary(carRoadsLength = meters))
            Mode.MOTORCYCLE -> RouteSummary(MotorcycleRouteSummary(carRoadsLength = meters))
            Mode.BICYCLE -> RouteSummary(BicycleRouteSummary(carRoadsLength = meters))
            Mode.SCOOTER -> RouteSummary(ScooterRouteSummary(carRoadsLength = meters))
            Mode.PEDESTRIAN, Mode.PUBLIC_TRANSPORT -> RouteSummary(PedestrianRouteSummary(defaultUserAverageSpeed = Mode.PEDESTRIAN.speed.toFloat()))
        }
    }
}
