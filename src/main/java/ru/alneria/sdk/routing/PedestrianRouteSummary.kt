/*
 * Immutable value holding a pedestrian route's summary figures; equals, hashCode and copy are
 * derived from all of its fields.
 */
package ru.alneria.sdk.routing

/**
 * Every parameter has a default, so a bare constructor gives zero counts, UNKNOWN type and a null
 * personalized speed, which stays distinct from zero.
 */
data class PedestrianRouteSummary(
    val routeType: PedestrianSummaryRouteType = PedestrianSummaryRouteType.UNKNOWN,
    val stairways: Int = 0,
    val gates: Int = 0,
    val barriers: Int = 0,
    val calories: Int = 0,
    val groundRoadsLength: Int = 0,
    val gravelRoadsLength: Int = 0,
    val badRoadsLength: Int = 0,
    val elevationGainLength: Int = 0,
    val elevationLossLength: Int = 0,
    val steps: Int = 0,
    val roadBlocks: Int = 0,
    val defaultUserAverageSpeed: Float = 0f,
    val personalizedUserAverageSpeed: Float? = null,
) {
    companion object
}
