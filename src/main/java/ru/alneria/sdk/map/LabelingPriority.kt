/*
 * Wraps one byte label priority, zero by default, with data-class equality.
 */
package ru.alneria.sdk.map

/**
 * The priority of the label location.
 * @param value label priority.
 */
public data class LabelingPriority(@get:JvmName("getValue") val value: Byte = 0.toByte()) {
    public companion object
}
