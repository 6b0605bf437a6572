/*
 * Immutable obstacle description, compared by value; its defaults are type OTHER, UNLIMITED
 * passage and objectId 0.
 */
package ru.alneria.sdk.routing

/**
 * Information about an obstacle
 *
 * @param type Type of obstacle
 * @param limitation Vehicle pass limitation
 * @param objectId An object Id related for obstacles
 */
public data class ObstacleInfo(
    public val type: Obstacle = Obstacle.OTHER,
    public val limitation: ObstaclePassLimitation = ObstaclePassLimitation.UNLIMITED,
    public val objectId: Long = 0,
) {
    /**
     * Empty receiver for companion extension members.
     */
    public companion object {}
}
