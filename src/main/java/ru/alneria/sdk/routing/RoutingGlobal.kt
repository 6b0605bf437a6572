/*
 * Exposes stateless route helpers as native JVM static methods: altitude sampling along a route,
 * trimming geometry to the part that remains from a point, and checking route zones against truck
 * passes.
 */
package ru.alneria.sdk.routing

object RoutingGlobal {
    @JvmStatic
    external fun computeRouteAltitudes(route: Route, itemCount: Int): List<RouteAltitudeItem>

    @JvmStatic
    external fun remainingRouteGeometry(
        fullRouteGeometry: GeoPointRouteAttribute,
        currentRoutePoint: RoutePoint,
    ): GeoPointRouteAttribute

    @JvmStatic
    external fun routeMatchesTruckPassZonePasses(
        truckPassZoneIds: TruckPassZoneIdRouteLongAttribute,
        passZonePasses: List<TruckPassZonePass>,
    ): Boolean
}
