/*
 * Bundles what describes a shared route: the found routes, the search options, and the start,
 * finish and intermediate points. TrafficRouter.fetchSharedRoute delivers it inside a Future.
 */
package ru.alneria.sdk.routing

/**
 * Model with shared route data.
 */
data class SharedRouteData(
        /** Routes to the target. */
        val routes: List<TrafficRoute>,
        /** Route search options. */
        val routeSearchOptions: RouteSearchOptions,
        /** Origin point. */
        val startPoint: RouteSearchPoint,
        /** Destination point. */
        val finishPoint: RouteSearchPoint,
        /** Intermediate points on route. */
        val intermediatePoints: List<RouteSearchPoint>,
) {
    companion object
}
