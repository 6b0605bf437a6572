/*
 * Data class of options for building a public transport route. Every field has a default, so a
 * call with no arguments asks for no start time, no schedule, no transport types and no quick
 * filter. The default EnumSet is created anew on each constructor call, so instances built with
 * defaults do not share one set.
 */
package ru.alneria.sdk.routing

import java.util.EnumSet

import ru.alneria.sdk.TimePoint

/**
 * Additional options for building public transport route.
 */
public data class PublicTransportRouteSearchOptions(
    /**
     * Desired departure or arrival time.
     */
    val startTime: TimePoint? = null,

    /**
     * Whether the route is built by the schedule.
     */
    val useSchedule: Boolean = false,

    /**
     * Public transport types to take into account.
     */
    val transportTypes: EnumSet<PublicTransportType> = EnumSet.noneOf(PublicTransportType::class.java),

    /**
     * Strategy for filtering public transport routes.
     */
    val quickFilter: PublicTransportQuickFilter? = null,
) {
    /**
     * The empty companion lets extension functions be called on the class name itself.
     */
    companion object
}
