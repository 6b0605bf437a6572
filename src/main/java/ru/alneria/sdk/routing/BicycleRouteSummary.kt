/*
 * Immutable bicycle route statistics: the route type, counts of stairways, gates, barriers and
 * road blocks, calories, and lengths of several road kinds. All default to zero or UNKNOWN.
 */
package ru.alneria.sdk.routing

/**
 * BicycleRouteSummary
 */
public data class BicycleRouteSummary(
    val routeType: BicycleSummaryRouteType = BicycleSummaryRouteType.UNKNOWN,
    val stairways: Int = 0,
    val gates: Int = 0,
    val barriers: Int = 0,
    val calories: Int = 0,
    val carRoadsLength: Int = 0,
    val groundRoadsLength: Int = 0,
    val gravelRoadsLength: Int = 0,
    val bicycleRoadsLength: Int = 0,
    val bicycleLanesLength: Int = 0,
    val badRoadsLength: Int = 0,
    val roadBlocks: Int = 0,
) {
    public companion object
}
