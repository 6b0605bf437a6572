/*
 * Lists the traffic speed colors for parts of a route line, from UNDEFINED through the greens and
 * yellow to DEEP_RED. Each color carries an explicit Int code equal to its position in the list.
 */
package ru.alneria.sdk.routing

/**
 * Colors for traffic speed of the polyline part.
 */
enum class TrafficSpeedColor(val value: Int) {
    /**
     * Color is not defined.
     */
    UNDEFINED(0),

    /**
     * Dark green traffic.
     */
    DEEP_GREEN(1),

    /**
     * Light green traffic.
     */
    GREEN(2),

    /**
     * Yellow traffic.
     */
    YELLOW(3),

    /**
     * Orange traffic.
     */
    ORANGE(4),

    /**
     * Light red traffic.
     */
    RED(5),

    /**
     * Dark red traffic.
     */
    DEEP_RED(6),
    ;

    companion object
}
