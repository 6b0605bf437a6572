/*
 * Holds scooter routing preferences; every avoidance flag defaults to true, and no areas are
 * excluded unless given.
 */
package ru.alneria.sdk.routing

data class ScooterRouteSearchOptions(
    val avoidCarRoads: Boolean = true,
    val avoidStairways: Boolean = true,
    val avoidUnderpassesAndOverpasses: Boolean = true,
    val avoidUnpavedRoads: Boolean = true,
    val avoidLockedRoads: Boolean = true,
    val excludedAreas: List<ExcludedArea> = emptyList()
) {
    companion object
}
