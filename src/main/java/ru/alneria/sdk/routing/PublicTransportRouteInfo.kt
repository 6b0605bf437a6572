/*
 * Immutable data class describing one public transport route: its name, direction, last platform,
 * and an optional cost and traversal type, which are null when absent.
 */
package ru.alneria.sdk.routing

/**
 * Public transport route info.
 */
public data class PublicTransportRouteInfo(

    /**
     * Name of the public transport route.
     */
    val name: String,

    /**
     * Name of the final station of public transport route.
     */
    val directionName: String,

    /**
     * Name of the last platform.
     */
    val lastPlatformName: String,

    /**
     * Cost of the transport route.
     */
    val costInfo: PublicTransportCostInfo?,

    /**
     * `TraversalType` of `PublicTransportRouteInfo`.
     */
    val traversalType: TraversalType?,
) {
    /**
     * The empty companion lets extension functions be called on the class name itself.
     */
    companion object
}
