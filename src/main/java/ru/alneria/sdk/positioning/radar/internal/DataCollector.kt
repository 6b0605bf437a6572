/*
 * One source of radar sensor data: what it collects (null when it cannot) and the permissions it
 * needs for that.
 */
package ru.alneria.sdk.positioning.radar.internal

interface DataCollector<T> {
    fun collect(): T?

    fun hasPermissions(): Boolean

    fun requiredPermissions(): List<String>
}
