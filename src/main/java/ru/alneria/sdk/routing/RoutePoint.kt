/*
 * A point on a route, given by its distance from the route start; adding a distance moves it on.
 */
package ru.alneria.sdk.routing

public data class RoutePoint(val distance: RouteDistance) {
    public operator fun plus(length: RouteDistance): RoutePoint = RoutePoint(RouteDistance(distance.millimeters + length.millimeters))

    public companion object
}
