/*
 * Holds a directory object's open state, a required status hint and optional schedule and break
 * hints. As a data class, it compares by value.
 */
package ru.alneria.sdk.directory

/**
 * @property openStatus Directory object work status.
 * @property openStatusHint Text representation of work status.
 * @property scheduleHint Text representation of work schedule.
 * @property breakHint Text representation of work break.
 */
data class WorkStatus(
    val openStatus: OpenStatus,
    val openStatusHint: String,
    val scheduleHint: String?,
    val breakHint: String?,
) {
    companion object {}
}
