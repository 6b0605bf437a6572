/*
 * Range guards for the cell collector's timing values, and a substring that returns an empty
 * string instead of throwing when the indices fall outside the string.
 */
package ru.alneria.sdk.positioning.radar.internal

private const val MAX_LAST_SEEN_MS = 60 * 60 * 1000L
private const val MAX_AGE_MS = Int.MAX_VALUE.toLong()

// lastSeenMs допускается в пределах часа,
// а ageMs — в пределах неотрицательного 32-битного значения.
internal fun Long.toLastSeenMsOrNull(): Int? =
    takeIf { it in 1..MAX_LAST_SEEN_MS }?.toInt()

internal fun Long.toAgeMsOrNull(): Long? =
    takeIf { it in 0..MAX_AGE_MS }

/**
 * startIndex must be below length, so "250".safeSubstring(3) gives "".
 */
internal fun String.safeSubstring(
    startIndex: Int,
    endIndex: Int = length,
): String =
    if (
        startIndex in indices &&
        startIndex <= endIndex &&
        endIndex <= length
    ) {
        substring(startIndex, endIndex)
    } else {
        ""
    }
