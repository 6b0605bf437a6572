/*
 * A signed span of time in milliseconds.
 */
package ru.alneria.sdk

data class Duration(val milliseconds: Long) {
    operator fun minus(other: Duration): Duration = Duration(milliseconds - other.milliseconds)

    companion object {
        fun ofMilliseconds(milliseconds: Long): Duration = Duration(milliseconds)
    }
}
