/*
 * Builds the markers shown on a traffic line. Each road event or intermediate point becomes a
 * point object placed at its route distance divided by the route length, that is, at a fraction of
 * the route.
 */
package ru.alneria.sdk.navigation

import ru.alneria.sdk.road_events.RoadEventType
import ru.alneria.sdk.routing.GeoPointRouteEntry
import ru.alneria.sdk.routing.RoadEventRouteEntry

internal fun getPointObjects(
    routeLength: Double,
    events: List<RoadEventRouteEntry>,
    intermediatePoints: List<GeoPointRouteEntry>
): List<TrafficLinePointObject> {
    // A zero length would make every fraction a division by zero, so no markers are built.
    if (routeLength == 0.0) {
        return emptyList()
    }
    return events.mapNotNull { event ->
        event.toPointObject(routeLength)
    } + intermediatePoints.mapIndexed { index, point ->
        val text = (index + 1).toString()
        point.toPointObject(routeLength, text)
    }
}

private fun RoadEventRouteEntry.toPointObject(routeLength: Double): TrafficLinePointObject? {
    // Only road works and accidents get a marker. Other types return null, and mapNotNull drops
    // them.
    val type = when (value.eventType) {
        RoadEventType.ROAD_WORKS -> TrafficLinePointObject.Type.ROAD_WORKS
        RoadEventType.ACCIDENT -> TrafficLinePointObject.Type.ACCIDENT
        else -> return null
    }
    return TrafficLinePointObject(
        (point.distance.millimeters / routeLength).toFloat(),
        type,
    )
}

private fun GeoPointRouteEntry.toPointObject(routeLength: Double, text: String): TrafficLinePointObject {
    return TrafficLinePointObject(
        (point.distance.millimeters / routeLength).toFloat(),
        TrafficLinePointObject.Type.INTERMEDIATE_POINT,
        text
    )
}

/** Метка на полосе трафика: доля [position] маршрута, тип и подпись. */
internal data class TrafficLinePointObject(
    val position: Float,
    val type: Type,
    val text: String? = null,
) {
    enum class Type { ROAD_WORKS, ACCIDENT, INTERMEDIATE_POINT }
}
