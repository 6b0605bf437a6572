/*
 * Stand-in for the native routing engine (TrafficRouter, the route and its attributes, route
 * summaries). A route runs straight through its points; its length is the sum of the great-circle
 * distances between them, and each leg takes the time its mode's speed gives. A public transport
 * route walks to the first intermediate point, rides through the others as stops to the last one
 * and walks on to the finish; with fewer than two intermediate points it is walked. A request
 * payload (requestRoute) and a shared route id (fetchSharedRoute) are its car route's points as
 * text, "lat,lon" pairs from start to finish joined by ";". The route editor builds the route of
 * its params; territories along a route are the installed ones (stubs.sdk.update) that hold one
 * of its points. The stand-in's world is flat and has no truck pass zones and no other map data: a
 * route's attributes of map data (road names, speed limits, cameras, ...) are empty ones.
 */
package stubs.sdk.routing

import java.util.EnumSet
import kotlin.math.max
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import ru.alneria.sdk.Context
import ru.alneria.sdk.Duration
import ru.alneria.sdk.Future
import ru.alneria.sdk.MutableStatefulChannel
import ru.alneria.sdk.NativeObject
import ru.alneria.sdk.StatefulChannel
import ru.alneria.sdk.coordinates.GeoPoint
import ru.alneria.sdk.coordinates.distance
import ru.alneria.sdk.routing.AltitudeChange
import ru.alneria.sdk.routing.BicycleRouteSummary
import ru.alneria.sdk.routing.BoolRouteLongAttribute
import ru.alneria.sdk.routing.BriefRouteInfo
import ru.alneria.sdk.routing.BriefRouteInfoSearchPoints
import ru.alneria.sdk.routing.CameraRouteAttribute
import ru.alneria.sdk.routing.CarRouteSearchOptions
import ru.alneria.sdk.routing.CarRouteSummary
import ru.alneria.sdk.routing.CrossingTypeRouteLongAttribute
import ru.alneria.sdk.routing.DoubleRouteAttribute
import ru.alneria.sdk.routing.DoubleRouteLongAttribute
import ru.alneria.sdk.routing.FloatRouteLongAttribute
import ru.alneria.sdk.routing.GeoPointRouteAttribute
import ru.alneria.sdk.routing.InstructionRouteAttribute
import ru.alneria.sdk.routing.LaneSignRouteLongAttribute
import ru.alneria.sdk.routing.MillisecondsRouteAttribute
import ru.alneria.sdk.routing.MotorcycleRouteSummary
import ru.alneria.sdk.routing.ObstacleInfoRouteAttribute
import ru.alneria.sdk.routing.PedestrianRouteSummary
import ru.alneria.sdk.routing.PublicTransportInfo
import ru.alneria.sdk.routing.PublicTransportQuickFilter
import ru.alneria.sdk.routing.PublicTransportRouteInfo
import ru.alneria.sdk.routing.PublicTransportRoutePart
import ru.alneria.sdk.routing.PublicTransportStop
import ru.alneria.sdk.routing.PublicTransportTransfer
import ru.alneria.sdk.routing.PublicTransportTransferRouteLongAttribute
import ru.alneria.sdk.routing.PublicTransportTransferRouteLongEntry
import ru.alneria.sdk.routing.PublicTransportType
import ru.alneria.sdk.routing.RoadRuleRouteLongAttribute
import ru.alneria.sdk.routing.RoadSubtypeRouteLongAttribute
import ru.alneria.sdk.routing.RoadSurfaceRouteLongAttribute
import ru.alneria.sdk.routing.RoadTypeRouteLongAttribute
import ru.alneria.sdk.routing.Route
import ru.alneria.sdk.routing.RouteAltitudeItem
import ru.alneria.sdk.routing.RouteDistance
import ru.alneria.sdk.routing.RouteEditorRouteParams
import ru.alneria.sdk.routing.RouteEditorRoutesInfo
import ru.alneria.sdk.routing.RouteExitSignRouteAttribute
import ru.alneria.sdk.routing.RouteImmersiveHeightsRouteLongAttribute
import ru.alneria.sdk.routing.RouteIndex
import ru.alneria.sdk.routing.RouteLevelInfoRouteLongAttribute
import ru.alneria.sdk.routing.RoutePoint
import ru.alneria.sdk.routing.RouteSearchOptions
import ru.alneria.sdk.routing.RouteSearchPoint
import ru.alneria.sdk.routing.RouteSummary
import ru.alneria.sdk.routing.RouteTollPaymentInfo
import ru.alneria.sdk.routing.RouteTollPaymentPointInfoRouteAttribute
import ru.alneria.sdk.routing.ScooterRouteSummary
import ru.alneria.sdk.routing.SettlementRouteLongAttribute
import ru.alneria.sdk.routing.SharedRouteData
import ru.alneria.sdk.routing.StringRouteAttribute
import ru.alneria.sdk.routing.StringRouteLongAttribute
import ru.alneria.sdk.routing.Traffic
import ru.alneria.sdk.routing.TrafficRoute
import ru.alneria.sdk.routing.TrafficRouter
import ru.alneria.sdk.routing.TransportTypeRouteLongAttribute
import ru.alneria.sdk.routing.TruckPassZoneIdRouteLongAttribute
import ru.alneria.sdk.routing.TruckPassZonePass
import ru.alneria.sdk.routing.VoidRouteAttribute
import ru.alneria.sdk.update.Territory
import stubs.sdk.NativeHeap
import stubs.sdk.StubFuture
import stubs.sdk.update.UpdateEngine

enum class Mode(speedKmh: Double) {
    CAR(60.0), TAXI(60.0), TRUCK(50.0), MOTORCYCLE(60.0), BICYCLE(15.0), SCOOTER(18.0), PEDESTRIAN(5.0), PUBLIC_TRANSPORT(25.0);

    /** Metres per second, which is also millimetres per millisecond. */
    val speed = speedKmh / 3.6
}

/** One stretch of a route, from and to a distance in millimetres, at one speed. */
class Leg(val fromMm: Long, val toMm: Long, val speed: Double, val transfer: PublicTransportTransfer? = null)

fun offsets(points: List<GeoPoint>) = points.zipWithNext { a, b -> (distance(a, b).value * 1000).toLong() }.runningFold(0L, Long::plus)

class RouteData(val points: List<GeoPoint>, val mode: Mode, val legs: List<Leg>) {
    val lengthMm: Long get() = legs.lastOrNull()?.toMm ?: 0

    /** Millimetres from the start to each point. */
    val at = offsets(points)

    /** The point [mm] from the start, between the points around it. */
    fun pointAt(mm: Long): GeoPoint {
        if (points.size < 2) return points.first()
        val i = at.indexOfLast { it <= mm }.coerceIn(0, points.size - 2)
        val f = ((mm - at[i]).toDouble() / max(1L, at[i + 1] - at[i])).coerceIn(0.0, 1.0)
        val (a, b) = points[i] to points[i + 1]
        return GeoPoint(a.latitude + (b.latitude - a.latitude) * f, a.longitude + (b.longitude - a.longitude) * f)
    }

    /** What is left of the route from [fromMm] on. */
    fun rest(fromMm: Long): RouteData {
        val from = fromMm.coerceIn(0, lengthMm)
        return RouteData(listOf(pointAt(from)) + points.filterIndexed { i, _ -> at[i] > from }, mode,
            legs.filter { it.toMm > from }.map { Leg(max(it.fromMm, from) - from, it.toMm - from, it.speed, it.transfer) })
    }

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
        val at = offsets(points)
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

    fun brief(data: RouteData) = BriefRouteInfo(Duration(data.remainingMs(0)), RouteDistance(data.lengthMm))

    /** A car route through the points of [text] ("lat,lon;lat,lon…"), answered with [answer]; text that is no route fails. */
    fun <T> requested(text: String, answer: (List<RouteSearchPoint>, RouteSearchOptions, TrafficRoute) -> T): Future<T> = try {
        val points = text.split(';').map { it.split(',').let { (lat, lon) -> RouteSearchPoint(GeoPoint(lat.trim().toDouble(), lon.trim().toDouble())) } }
        require(points.size > 1) { "a route needs a start and a finish: $text" }
        val options = RouteSearchOptions(CarRouteSearchOptions())
        StubFuture.of(answer(points, options, trafficRoute(build(points.first(), points.last(), options, points.subList(1, points.size - 1)))))
    } catch (e: RuntimeException) {
        StubFuture.failed(e)
    }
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

    @Implementation
    fun findBriefRouteInfos(searchPoints: List<BriefRouteInfoSearchPoints>, routeSearchOptions: RouteSearchOptions): Future<List<BriefRouteInfo>> =
        StubFuture.of(searchPoints.map { RouteEngine.brief(RouteEngine.build(it.startPoint, it.finishPoint, routeSearchOptions, emptyList())) })

    /** The stand-in is its own routing server, whatever the endpoint. */
    @Implementation
    fun requestRoute(request: ByteArray, serverEndpoint: String): Future<List<TrafficRoute>> =
        RouteEngine.requested(String(request, Charsets.UTF_8)) { _, _, route -> listOf(route) }

    @Implementation
    fun fetchSharedRoute(requestId: String): Future<SharedRouteData> =
        RouteEngine.requested(requestId) { points, options, route -> SharedRouteData(listOf(route), options, points.first(), points.last(), points.subList(1, points.size - 1)) }

    @Implementation fun _truckPassZonePasses(): Future<List<TruckPassZonePass>> = StubFuture.of(emptyList())
}

class EditorState {
    val info = MutableStatefulChannel<RouteEditorRoutesInfo?>(null)
    val active = MutableStatefulChannel(RouteIndex(0))
}

@Implements(className = "ru.alneria.sdk.routing.RouteEditor")
class ShadowRouteEditor {
    @RealObject private lateinit var real: NativeObject
    private val editor: EditorState get() = NativeHeap.of(real)

    @Implementation
    fun setRouteParams(routeParams: RouteEditorRouteParams) {
        val route = RouteEngine.build(routeParams.startPoint, routeParams.finishPoint, routeParams.routeSearchOptions, emptyList())
        editor.active.value = RouteIndex(0)
        // The stand-in router can't filter public transport routes, so it offers no quick filters.
        editor.info.value = RouteEditorRoutesInfo(listOf(RouteEngine.trafficRoute(route)), null, routeParams, EnumSet.noneOf(PublicTransportQuickFilter::class.java))
    }

    @Implementation fun setActiveRouteIndex(index: RouteIndex) { editor.active.value = index }
    @Implementation fun _routesInfo() = editor.info.value ?: error("no route params set")
    @Implementation fun _routesInfoChannel(): StatefulChannel<RouteEditorRoutesInfo?> = editor.info
    @Implementation fun _activeRouteIndex() = editor.active.value
    @Implementation fun _activeRouteIndexChannel(): StatefulChannel<RouteIndex> = editor.active

    companion object {
        @JvmStatic @Implementation fun _constructor(context: Context, trafficRouter: TrafficRouter?): Long = NativeHeap.put(EditorState())
    }
}

@Implements(className = "ru.alneria.sdk.routing.TerritoriesAlongRouteProvider")
class ShadowTerritoriesAlongRouteProvider {
    @Implementation
    fun getTerritories(route: Route): Future<List<Territory>> = NativeHeap.of<RouteData>(route).points.let { points ->
        StubFuture.of(UpdateEngine.regions.filter { r -> r.info.value.installed && points.any { UpdateEngine.contains(r.rect, it) } }.map(UpdateEngine::territory))
    }
}

@Implements(className = "ru.alneria.sdk.routing.RoutingGlobal")
class ShadowRoutingGlobal {
    companion object {
        @JvmStatic @Implementation
        fun computeRouteAltitudes(route: Route, itemCount: Int) = List(itemCount) { RouteAltitudeItem(0.0, AltitudeChange.FLAT_OR_ELEVATION_LOSS) }

        @JvmStatic @Implementation
        fun remainingRouteGeometry(fullRouteGeometry: GeoPointRouteAttribute, currentRoutePoint: RoutePoint) =
            GeoPointRouteAttribute(NativeHeap.put(NativeHeap.of<RouteData>(fullRouteGeometry).rest(currentRoutePoint.distance.millimeters)))

        @JvmStatic @Implementation
        fun routeMatchesTruckPassZonePasses(truckPassZoneIds: TruckPassZoneIdRouteLongAttribute, passZonePasses: List<TruckPassZonePass>) = true
    }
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

    private fun own() = NativeHeap.put(real.route)

    private fun empty() = NativeHeap.put(RouteData.EMPTY)

    @Implementation fun _geometry() = GeoPointRouteAttribute(own())

    @Implementation fun _intermediatePoints() = GeoPointRouteAttribute(own())

    @Implementation fun _instructions() = InstructionRouteAttribute(own())

    @Implementation fun _transportTypes() = TransportTypeRouteLongAttribute(own())

    @Implementation fun _publicTransportTransfers() = PublicTransportTransferRouteLongAttribute(own())

    @Implementation fun _truckPassZoneIds() = TruckPassZoneIdRouteLongAttribute(own())

    @Implementation fun _altitudes() = DoubleRouteAttribute(empty())
    @Implementation fun _badRoads() = BoolRouteLongAttribute(empty())
    @Implementation fun _obstacles() = ObstacleInfoRouteAttribute(empty())
    @Implementation fun _roadNames() = StringRouteLongAttribute(empty())
    @Implementation fun _settlements() = SettlementRouteLongAttribute(empty())
    @Implementation fun _crossingTypes() = CrossingTypeRouteLongAttribute(empty())
    @Implementation fun _tollPaymentPointInfos() = RouteTollPaymentPointInfoRouteAttribute(empty())
    @Implementation fun _cameras() = CameraRouteAttribute(empty())
    @Implementation fun _carriagewaysWidth() = DoubleRouteLongAttribute(empty())
    @Implementation fun _exitSigns() = RouteExitSignRouteAttribute(empty())
    @Implementation fun _humps() = VoidRouteAttribute(empty())
    @Implementation fun _lanes() = LaneSignRouteLongAttribute(empty())
    @Implementation fun _levels() = RouteLevelInfoRouteLongAttribute(empty())
    @Implementation fun _maxSpeedLimits() = FloatRouteLongAttribute(empty())
    @Implementation fun _roadRules() = RoadRuleRouteLongAttribute(empty())
    @Implementation fun _roadSubtypes() = RoadSubtypeRouteLongAttribute(empty())
    @Implementation fun _roadSurfaces() = RoadSurfaceRouteLongAttribute(empty())
    @Implementation fun _roadTypes() = RoadTypeRouteLongAttribute(empty())
    @Implementation fun _tolls() = BoolRouteLongAttribute(empty())
    @Implementation fun _truckData() = BoolRouteLongAttribute(empty())
    @Implementation fun _truckRestrictedAreas() = BoolRouteLongAttribute(empty())
    @Implementation fun _vehicleRestrictedAreas() = BoolRouteLongAttribute(empty())
    @Implementation fun _bicycleLanes() = BoolRouteLongAttribute(empty())
    @Implementation fun _trafficLights() = StringRouteAttribute(empty())
    @Implementation fun _immersiveData() = BoolRouteLongAttribute(empty())
    @Implementation fun _immersiveHeights() = RouteImmersiveHeightsRouteLongAttribute(empty())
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
