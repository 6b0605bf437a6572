/*
 * A moment as milliseconds since the Unix epoch.
 */
package ru.alneria.sdk

data class TimePoint(val epochMilliseconds: Long)
