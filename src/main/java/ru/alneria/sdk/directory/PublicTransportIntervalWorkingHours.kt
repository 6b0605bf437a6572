/*
 * Immutable value holding a period's start and finish times, each in local and UTC form as Long,
 * with every field defaulting to zero when omitted.
 */
package ru.alneria.sdk.directory

data class PublicTransportIntervalWorkingHours(
        /**
         * Начало периода
         */
        public val startTime: Long = 0,
        /**
         * Начало периода по UTC
         */
        public val startTimeUtc: Long = 0,
        /**
         * Конец периода
         */
        public val finishTime: Long = 0,
        /**
         * Конец периода по UTC
         */
        public val finishTimeUtc: Long = 0
) {
    companion object
}
