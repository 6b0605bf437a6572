/*
 * A latitude in degrees, -90 (south) up to 90 (north).
 */
package ru.alneria.sdk.coordinates

data class Latitude(val value: Double)
