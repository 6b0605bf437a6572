/*
 * Pairs a SharedSession with a duration given in seconds.
 */
package ru.lorromex.courier

data class LocationTicket(
    val session: SharedSession,
    val durationSeconds: Long,
)
