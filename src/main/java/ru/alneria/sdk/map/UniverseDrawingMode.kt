/*
 * Each drawing mode carries a fixed integer code in value, fixed by its constructor argument.
 */
package ru.alneria.sdk.map

public enum class UniverseDrawingMode(public val value: Int) {
    /** Плоскость */
    PLAIN(0),
    /** Сфера */
    SPHERE(1);

    public companion object
}
