/*
 * Lists two location quality levels, each with a fixed integer code.
 */
package ru.alneria.sdk.map

/**
 * Quality of a location.
 */
public enum class LocationQuality(public val value: Int) {
    ACCURATE(0),
    DEGRADED(1),
    ;

    public companion object
}
