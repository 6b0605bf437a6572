/*
 * Immutable motorcycle search preferences, compared by value. Called with no arguments, it avoids
 * only locked roads, uses JAM search and excludes no areas.
 */
package ru.alneria.sdk.routing

/**
 * Motorcycle Route Search Options
 *
 * @param avoidTollRoads Avoid toll roads
 * @param avoidUnpavedRoads Avoid unpaved roads
 * @param avoidFerries Avoid ferries
 * @param avoidLockedRoads Avoid locked roads
 * @param routeSearchType Route search type
 * @param excludedAreas Areas to exclude from routing
 */
public data class MotorcycleRouteSearchOptions(
    public val avoidTollRoads: Boolean = false,
    public val avoidUnpavedRoads: Boolean = false,
    public val avoidFerries: Boolean = false,
    public val avoidLockedRoads: Boolean = true,
    public val routeSearchType: RouteSearchType = RouteSearchType.JAM,
    public val excludedAreas: List<ExcludedArea> = emptyList(),
) {
    /**
     * Empty; it exists only as a receiver for companion extension members.
     */
    public companion object {}
}
