/*
 * Names the kind of scooter route a summary describes, each with a fixed Int code.
 */
package ru.alneria.sdk.routing

/**
 * The type of route.
 */
enum class ScooterSummaryRouteType(val value: Int) {
    /**
     * Safe route.
     */
    SAFE(0),

    /**
     * The shortest route.
     */
    SHORTEST(1),

    /**
     * The route type is unknown.
     */
    UNKNOWN(2),
    ;

    companion object
}
