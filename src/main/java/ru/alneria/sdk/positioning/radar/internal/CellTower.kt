/*
 * One visible cell as sent to the radar API. ageMs is how long it has been seen without a break,
 * lastSeenMs how long ago it was last measured.
 */
package ru.alneria.sdk.positioning.radar.internal

import kotlinx.serialization.Serializable

@Serializable
data class CellTower(
    val cellID: Long,
    val networkType: String,
    val signalStrengthDBm: Double,
    val locationAreaCode: Int? = null,
    val timingAdvance: Int? = null,
    val ageMs: Long? = null,
    val lastSeenMs: Int? = null,
)
