/*
 * A length in meters.
 */
package ru.alneria.sdk

data class Meter(val value: Double)
