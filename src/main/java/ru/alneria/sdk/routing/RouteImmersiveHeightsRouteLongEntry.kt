/*
 * Immutable entry pairing a route point with its cumulative distance from the route start and the
 * heights that apply there.
 */
package ru.alneria.sdk.routing

/**
 * Immersive routes heights list entry.
 */
public data class RouteImmersiveHeightsRouteLongEntry(
    /**
     * Path point.
     */
    public val point: RoutePoint,
    /**
     * Convenience field.
     *
     * It's a cumulative distance from the route start to manoeuvre.
     */
    public val length: RouteDistance,
    /**
     * The value corresponding to this point.
     */
    public val `value`: RouteImmersiveHeights
) {

    public companion object
}
