/*
 * Immutable pedestrian search preferences, compared by value. By default, indoor paths are used
 * and stairways, underpasses, overpasses and unpaved roads are allowed. Locked roads are avoided,
 * and no areas are excluded.
 */
package ru.alneria.sdk.routing

/**
 * Pedestrian Route Search Options
 *
 * @param avoidStairways Avoid stairways
 * @param avoidUnderpassesAndOverpasses Avoid underpasses and overpasses
 * @param useIndoor Use indoor
 * @param avoidUnpavedRoads Avoid unpaved roads
 * @param avoidLockedRoads Avoid locked roads
 * @param excludedAreas Areas to exclude from routing
 */
public data class PedestrianRouteSearchOptions(
    public val avoidStairways: Boolean = false,
    public val avoidUnderpassesAndOverpasses: Boolean = false,
    public val useIndoor: Boolean = true,
    public val avoidUnpavedRoads: Boolean = false,
    public val avoidLockedRoads: Boolean = true,
    public val excludedAreas: List<ExcludedArea> = emptyList(),
) {
    /**
     * Empty receiver for companion extension members.
     */
    public companion object {}
}
