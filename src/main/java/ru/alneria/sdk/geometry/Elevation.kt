/*
 * A height above the ground in meters.
 */
package ru.alneria.sdk.geometry

data class Elevation(val value: Float)
