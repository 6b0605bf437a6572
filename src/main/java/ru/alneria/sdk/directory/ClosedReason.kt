/*
 * Closure reasons used by Closed, ClosingHours and ClosingSoon, each carrying an integer code.
 */
package ru.alneria.sdk.directory

enum class ClosedReason(val value: Int) {

    LUNCH(0),

    BREAK (1),

    WORK_TIME (2);

    companion object {}
}
