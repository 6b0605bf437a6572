/*
 * Holds the counts and lengths that summarise a scooter route as an immutable value, with
 * equality, copy and toString generated from its twelve properties. Every property has a default,
 * so ScooterRouteSummary() gives an UNKNOWN route type with all counts and lengths at zero, and
 * callers can name only the fields they know.
 */
package ru.alneria.sdk.routing

/**
 * Summary traffic route parameters.
 * @property routeType Route traffic type.
 * @property stairways Stairs number.
 * @property gates Gates number.
 * @property barriers Barriers number.
 * @property calories Calories.
 * @property carRoadsLength Car roads length.
 * @property groundRoadsLength Ground roads length.
 * @property gravelRoadsLength Gravel roads length.
 * @property bicycleRoadsLength Bicycle roads length.
 * @property bicycleLanesLength Bicycle lanes (cycle ways) length.
 * @property badRoadsLength Bad roads length.
 * @property roadBlocks Number of road blocks.
 */
data class ScooterRouteSummary(
    val routeType: ScooterSummaryRouteType = ScooterSummaryRouteType.UNKNOWN,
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
    val roadBlocks: Int = 0
) {
    /**
     * Declares no members, but extensions can still be declared on ScooterRouteSummary.Companion.
     */
    companion object
}
