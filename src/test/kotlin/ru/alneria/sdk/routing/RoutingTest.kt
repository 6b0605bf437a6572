/*
 * Robolectric tests of routing: TrafficRouter routes and brief infos, RouteEditor rebuilding
 * routes on new params, and the public transport card and transfer view. All points lie on
 * meridian 37°, 0.01° of latitude apart, so lengths come in multiples of 1111.95 m. The Future.get
 * helper subscribes, idles the main looper and then returns the value or rethrows the failure.
 */
package ru.alneria.sdk.routing

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.util.EnumSet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.alneria.sdk.DGis
import ru.alneria.sdk.Future
import ru.alneria.sdk.R
import ru.alneria.sdk.coordinates.GeoPoint

@RunWith(RobolectricTestRunner::class)
class RoutingTest {
    private val context = RuntimeEnvironment.getApplication()

    /** Points 0.01° of latitude apart, 1111.95 m on the engine's sphere. */
    private fun point(step: Int) = RouteSearchPoint(GeoPoint(55.0 + step * 0.01, 37.0))

    /**
     * If the future has not completed after idling, outcome is null and the !! throws.
     */
    private fun <T> Future<T>.get(): T {
        var outcome: Result<T>? = null
        onComplete({ outcome = Result.success(it) }, { outcome = Result.failure(it) })
        shadowOf(Looper.getMainLooper()).idle()
        return outcome!!.getOrThrow()
    }

    /**
     * finish defaults to one step past the last via point, so each leg is one step. With one via
     * point, the finish is point(2).
     */
    private fun route(options: RouteSearchOptions, via: List<RouteSearchPoint> = listOf(), finish: Int = via.size + 1) =
        TrafficRouter(DGis.context()).findRoute(point(0), point(finish), options, via).get().single()

    @Test
    fun carRouteBetweenTwoPointsHasItsLengthDurationAndSummary() {
        val route = route(RouteSearchOptions(CarRouteSearchOptions()))

        assertEquals(1111.95, route.route.getGeometry().length.meters, 0.01)
        // The sections between the points span the whole route; attributes of map data are empty.
        assertEquals(1111.95, route.route.getIntermediatePoints().length.meters, 0.01)
        assertTrue(listOf(route.route.getInstructions(), route.route.getRoadNames(), route.route.getMaxSpeedLimits()).all { it.isValid })
        // 60 km/h
        assertEquals(66_717.0, route.traffic.durations.calculateDuration(RoutePoint(RouteDistance(0))).milliseconds.toDouble(), 1.0)
        // Car road length is given in whole metres: 1111.95 becomes 1111.
        assertEquals(CarRouteSummary(carRoadsLength = 1111), RouteSummaryProvider().routeSummary(route).asCar)
        // A route through a point runs through it and goes on to the finish.
        assertEquals(2 * 1111.95, route(RouteSearchOptions(CarRouteSearchOptions()), listOf(point(1))).route.getGeometry().length.meters, 0.01)
    }

    @Test
    fun routeEditorBuildsTheRoutesOfEachNewParams() {
        val editor = RouteEditor(DGis.context())
        val pedestrian = RouteEditorRouteParams(point(0), point(1), RouteSearchOptions(PedestrianRouteSearchOptions()))
        editor.setRouteParams(pedestrian)
        val lengths = mutableListOf<Double>()
        // Connecting after the first params still records the pedestrian route, so the channel
        // delivers its current value on connect.
        editor.routesInfoChannel.connect { info -> lengths += info.routes.single().route.getGeometry().length.meters }

        val car = pedestrian.copy(finishPoint = point(2), routeSearchOptions = RouteSearchOptions(CarRouteSearchOptions()))
        editor.setRouteParams(car)

        // Lengths are rounded to centimetres: one step for the pedestrian route, two for the car
        // route.
        assertEquals(listOf(1111.95, 2223.9), lengths.map { Math.round(it * 100) / 100.0 })
        assertEquals(car, editor.routesInfo.routeParams)
        assertEquals(null, editor.routesInfo.error)
    }

    @Test
    fun briefRouteInfosGiveEachPairOfPointsItsLengthAndDuration() {
        // The second pair spans two steps.
        val pairs = listOf(BriefRouteInfoSearchPoints(point(0), point(1)), BriefRouteInfoSearchPoints(point(1), point(3)))
        val infos = TrafficRouter(DGis.context()).findBriefRouteInfos(pairs, RouteSearchOptions(MotorcycleRouteSearchOptions())).get()

        // Lengths are in millimetres; the two-step length 2,223,901 is rounded on its own, not
        // doubled from 1,111,950.
        assertEquals(listOf(1_111_950L, 2_223_901L), infos.map { it.length.millimeters })
        // 60 km/h
        assertEquals(66_717L, infos[0].duration.milliseconds)
    }

    @Test
    fun publicTransportRouteGivesCardAndTransferView() {
        val options = RouteSearchOptions(PublicTransportRouteSearchOptions(transportTypes = EnumSet.of(PublicTransportType.TRAM)))
        // With three via points, the finish is point(4).
        val card = PublicTransportCardModel(context, route(options, listOf(point(1), point(2), point(3))))

        // Walk, tram ride, walk again, then arrival.
        assertEquals(listOf("Пешком", "Трамвай", "Пешком", "Прибытие"), card.transfers.map { it.title })
        val ride = card.transfers[1]
        assertEquals("2 остановки", ride.stopCount)
        assertEquals(listOf("55.02000, 37.00000"), ride.stops)
        assertEquals(PublicTransportCardModel.TransferIcon.Start, card.transfers[0].icon)
        assertEquals(PublicTransportCardModel.TransferIcon.Finish, card.transfers.last().icon)

        val view = PublicTransportTransferView(context, ride)
        val stops = view.findViewById<TextView>(R.id.dgisPublicTransportTransferStops)
        assertEquals("Трамвай", view.findViewById<TextView>(R.id.dgisPublicTransportTransferTitle).text)
        assertEquals(1, view.findViewById<ViewGroup>(R.id.dgisPublicTransportTransferTransports).childCount)
        // Stops stay hidden until the stop group is clicked.
        assertEquals(View.GONE, stops.visibility)
        view.findViewById<View>(R.id.dgisPublicTransportTransferStopGroup).performClick()
        assertEquals("55.02000, 37.00000", stops.text)
        assertEquals(View.VISIBLE, stops.visibility)
        // The last row has no line to a next one.
        assertEquals(View.GONE, PublicTransportTransferView(context, card.transfers.last()).findViewById<View>(R.id.dgisPublicTransportTransferLine).visibility)
    }
}
