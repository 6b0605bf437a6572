/*
 * Pedestrian route kinds, each carrying a fixed integer value.
 */
package ru.alneria.sdk.routing

enum class PedestrianSummaryRouteType(val value: Int) {
    /** Main streets route */
    MAIN_STREETS(0),

    /** Shortest route */
    SHORTEST(1),

    /**
     * PedestrianRouteSummary uses UNKNOWN as its default route type.
     */
    UNKNOWN(2);

    companion object
}
