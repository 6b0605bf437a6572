/*
 * Pairs a toll payment point's details with its route point.
 */
package ru.alneria.sdk.routing

data class RouteTollPaymentPointInfoRouteEntry(val point: RoutePoint, val value: RouteTollPaymentPointInfo) {
    companion object
}
