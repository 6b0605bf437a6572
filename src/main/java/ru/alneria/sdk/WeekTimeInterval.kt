/*
 * An interval within the week from startTime up to finishTime.
 */
package ru.alneria.sdk

data class WeekTimeInterval(val startTime: WeekTime, val finishTime: WeekTime)
