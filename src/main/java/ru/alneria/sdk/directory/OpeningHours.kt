/*
 * Immutable value holding weekly opening intervals grouped in nested lists, closing periods
 * grouped the same way, and a flag for round-the-clock operation; as a data class it gets
 * structural equality and copy.
 */
package ru.alneria.sdk.directory

import ru.alneria.sdk.WeekTimeInterval

/**
 * Часы работы и периоды закрытия
 */
data class OpeningHours(
        /**
         * Часы работы по дням недели
         */
        public val weekOpeningHours: List<List<WeekTimeInterval>>,
        /**
         * Временные периоды, когда организация закрыта
         */
        public val weekClosingHours: List<List<ClosingHours>>,
        /**
         * Флаг, что организация работает 24 часа в течение 7 дней
         */
        public val isOpen24x7: Boolean
) {
    companion object
}
