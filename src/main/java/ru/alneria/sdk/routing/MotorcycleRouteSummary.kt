/*
 * Immutable per-route tally of motorcycle route features: counts of road blocks, accidents, road
 * works, tolls, ferry and ice crossings and traffic lights, plus road lengths by surface kind.
 * Every field defaults to 0, so a bare instance records nothing.
 */
package ru.alneria.sdk.routing

/**
 * Summary of a motorcycle route
 *
 * @param roadBlocks Road blocks
 * @param accidents Accidents
 * @param roadWorks Road works
 * @param tollRoads Toll roads
 * @param ferryCrossings Ferry crossings
 * @param iceCrossings Ice crossings
 * @param trafficLights Traffic lights
 * @param carRoadsLength Car roads length
 * @param groundRoadsLength Ground roads length
 * @param gravelRoadsLength Gravel roads length
 * @param badRoadsLength Bad roads length
 */
public data class MotorcycleRouteSummary(
    public val roadBlocks: Int = 0,
    public val accidents: Int = 0,
    public val roadWorks: Int = 0,
    public val tollRoads: Int = 0,
    public val ferryCrossings: Int = 0,
    public val iceCrossings: Int = 0,
    public val trafficLights: Int = 0,
    public val carRoadsLength: Int = 0,
    public val groundRoadsLength: Int = 0,
    public val gravelRoadsLength: Int = 0,
    public val badRoadsLength: Int = 0,
) {
    /**
     * Empty receiver for companion extension members.
     */
    public companion object {}
}
