/*
 * Immutable z levels plus optional above-ground heights for a beginning and an end. Every field
 * has a default, so RouteImmersiveHeights() gives levels 0 and null heights.
 */
package ru.alneria.sdk.routing

/**
 * Immersive routes heights.
 */
public data class RouteImmersiveHeights(
    /**
     * Z level at the beginning.
     */
    public val zLevelBegin: Int = 0,
    /**
     * Z level at the end.
     */
    public val zLevelEnd: Int = 0,
    /**
     * Height above ground level at the beginning.
     *
     * It is used only for air objects on air routes.
     */
    public val relativeHeightBegin: Double? = null,
    /**
     * Height above ground level at the end.
     *
     * It is used only for air objects on air routes.
     */
    public val relativeHeightEnd: Double? = null
) {

    public companion object
}
