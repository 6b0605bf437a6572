/*
 * Pairs a string attribute value with the route point where its section begins, as returned by
 * StringRouteAttribute's lists and lookups. As a data class, two entries are equal when both point
 * and value match.
 */
package ru.alneria.sdk.routing

/**
 * Attribute value for route section.
 * Limitations:
 * - begin.segmentIndex == end.segmentIndex
 * - begin.pointIndex < end.segmentIndex ||
 * (begin.pointIndex == end.pointIndex && begin.distance < end.distance).
 * @property point Begin point for route section in which the value exists.
 * @property value Attribute value for the route section.
 */
data class StringRouteEntry(
    val point: RoutePoint,
    val value: String,
) {
    companion object
}
