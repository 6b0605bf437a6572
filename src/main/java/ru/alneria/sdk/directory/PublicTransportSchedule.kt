/*
 * Tagged union holding either an interval schedule or a precise schedule, with the Byte index
 * recording which one it is: 0 for interval and 1 for precise. Only the public constructors set
 * the tag. Callers read the value through match, which runs the lambda for the stored variant, or
 * through the is/as accessors, where the as accessor returns null for the other variant.
 */
package ru.alneria.sdk.directory

/**
 * Расписание транспорта
 */
class PublicTransportSchedule private constructor(
    public val value: Any?,
    private val index: Byte
) {
    public constructor(intervalSchedule: PublicTransportIntervalSchedule) : this(intervalSchedule, 0.toByte()) {
    }

    public constructor(preciseSchedule: PublicTransportPreciseSchedule) : this(preciseSchedule, 1.toByte()) {
    }

    public fun <T> match(
        intervalSchedule: (PublicTransportIntervalSchedule) -> T,
        preciseSchedule: (PublicTransportPreciseSchedule) -> T
    ): T {
        return when (index) {
            0.toByte() -> intervalSchedule(value as PublicTransportIntervalSchedule)
            1.toByte() -> preciseSchedule(value as PublicTransportPreciseSchedule)
            else -> throw RuntimeException("Invalid variant index")
        }
    }

    public val isIntervalSchedule: Boolean
        get() = index == 0.toByte()

    public val asIntervalSchedule: PublicTransportIntervalSchedule?
        get() = if (index == 0.toByte()) value as PublicTransportIntervalSchedule? else null

    public val isPreciseSchedule: Boolean
        get() = index == 1.toByte()

    public val asPreciseSchedule: PublicTransportPreciseSchedule?
        get() = if (index == 1.toByte()) value as PublicTransportPreciseSchedule? else null

    public override fun toString(): String {
        return "PublicTransportSchedule($value)"
    }

    public override fun hashCode(): Int {
        // The hash is the tag times 31 plus the value's hash, so a precise schedule whose value
        // hashes to 5 gives 1*31+5 = 36.
        return index * 31 + (value?.hashCode() ?: 0)
    }

    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PublicTransportSchedule) return false
        // Two instances are equal only when both the variant tag and the wrapped value match.
        return index == other.index && value == other.value
    }

    companion object
}
