/*
 * Immutable value wrapping the remaining duration until an organization opens.
 */
package ru.alneria.sdk.directory

import ru.alneria.sdk.Duration

/**
 * Время до открытия
 */
data class OpeningSoon(
        public val timeUntilOpen: Duration
) {
    companion object
}
