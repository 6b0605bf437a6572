/*
 * A distance along a route in whole millimetres; meters and minus are the helpers callers import.
 */
package ru.alneria.sdk.routing

public data class RouteDistance(val millimeters: Long) {
    public companion object
}

public val RouteDistance.meters: Double
    get() = millimeters / 1000.0

public operator fun RouteDistance.minus(other: RouteDistance): RouteDistance = RouteDistance(millimeters - other.millimeters)
