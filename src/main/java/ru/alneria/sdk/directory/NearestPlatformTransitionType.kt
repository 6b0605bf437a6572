/*
 * Lists how a platform is reached, and each constant carries a fixed integer value from 0 to 2.
 */
package ru.alneria.sdk.directory

/**
 * Вид перехода к платформе.
 */
public enum class NearestPlatformTransitionType(
    public val `value`: Int,
) {
    /**
     * Прямой переход.
     */
    DIRECT(0),

    /**
     * Подземный переход.
     */
    UNDERGROUND(1),

    /**
     * Наземный переход.
     */
    GROUND(2),
    ;

    public companion object
}
