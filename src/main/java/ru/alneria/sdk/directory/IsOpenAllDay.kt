/*
 * Holds the optional weekday on which an organization is open all day.
 */
package ru.alneria.sdk.directory

import ru.alneria.sdk.WeekDay

/**
 * @property weekDay День недели. Одно из значений [WeekDay].
 */
public data class IsOpenAllDay(
    val weekDay: WeekDay?,
) {
    public companion object
}
