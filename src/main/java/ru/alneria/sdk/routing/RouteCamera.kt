/*
 * Immutable description of one camera on a route: its purposes, visibility distance each way,
 * direction, an optional speed limit and a mobility flag. maxSpeedLimit has no default, so
 * positional callers must pass direction first; named arguments avoid this.
 */
package ru.alneria.sdk.routing

import java.util.EnumSet

/**
 * Camera settings that are displayed on the route.
 */
public data class RouteCamera(
    /**
     * Camera usage purposes.
     */
    public val purposes: EnumSet<RouteCameraPurpose>,
    /**
     * Camera visibility distance against the direction of motion from the camera.
     */
    public val rangeAgainst: RouteDistance,
    /**
     * Camera visibility distance along the direction of motion from the camera.
     */
    public val rangeAlong: RouteDistance,
    /**
     * Camera direction.
     */
    public val direction: RouteCameraDirection = RouteCameraDirection.AGAINST,
    /**
     * Speed limit in meters per second
     */
    public val maxSpeedLimit: Float?,
    /**
     * Indicates whether this camera connected to stu mobility
     */
    public val mobility: Boolean = false
) {

    public companion object
}
