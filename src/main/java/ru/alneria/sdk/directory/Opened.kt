/*
 * The payload for an open state, whose time until closing may be null.
 */
package ru.alneria.sdk.directory

/**
 * Статус открытой организации.
 * @property timeUntilClose Оставшееся время до закрытия.
 */
public data class Opened(
    val timeUntilClose: ru.alneria.sdk.Duration?,
) {
    public companion object
}
