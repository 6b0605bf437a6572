/*
 * A time within the week: a day, an hour and a minute.
 */
package ru.alneria.sdk

data class WeekTime(val weekDay: WeekDay, val hours: Int, val minutes: Int)
