/*
 * A direction in degrees clockwise from north, 0 up to 360.
 */
package ru.alneria.sdk.coordinates

data class Bearing(val value: Double)
