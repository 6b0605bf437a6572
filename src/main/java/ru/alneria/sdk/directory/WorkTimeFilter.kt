/*
 * Holds exactly one work time condition, a WeekTime, IsOpenNow or IsOpenAllDay, with a private
 * byte tag of 0, 1 or 2 set by the matching public constructor. match, the is and as accessors,
 * equals and hashCode all read that tag.
 */
package ru.alneria.sdk.directory

import ru.alneria.sdk.WeekTime

/**
 * Represents a class containing the work time of an [ru.alneria.sdk.directory.DirectoryObject].
 *  @property value Directory object work time. Can be one of the WorkTimeFilter types, namely WeekTime, IsOpenNow, IsOpenAllDay.
 */
class WorkTimeFilter private constructor(val value: Any?, private val index: Byte) {
    constructor(workTime: WeekTime): this(workTime, 0)
    constructor(isOpenNow: IsOpenNow): this(isOpenNow, 1)
    constructor(isOpenAllDay: IsOpenAllDay):this(isOpenAllDay, 2)

    /**
     * Calls only the lambda for the stored tag. The exception fires only if the private
     * constructor receives a tag outside 0 to 2.
     */
    fun <T> match(
        workTime: (WeekTime) -> T,
        isOpenNow: (IsOpenNow) -> T,
        isOpenAllDay: (IsOpenAllDay) -> T
    ): T {
        return when(index) {
            0.toByte() -> workTime(value as WeekTime)
            1.toByte() -> isOpenNow(value as IsOpenNow)
            2.toByte() -> isOpenAllDay(value as IsOpenAllDay)
            else -> throw RuntimeException("Invalid variant index")
        }
    }

    val isWorkTime: Boolean get() = index == 0.toByte()
    val asWorkTime: WeekTime? get() = if (index == 0.toByte()) (value as WeekTime?) else null

    val isIsOpenNow: Boolean get() = index == 1.toByte()
    val asIsOpenNow: IsOpenNow? get() = if (index == 1.toByte()) (value as IsOpenNow?) else null

    val isIsOpenAllDay: Boolean get() = index == 2.toByte()
    /**
     * Like its two siblings, this returns null for any other tag instead of throwing.
     */
    val asIsOpenAllDay: IsOpenAllDay? get() = if (index == 2.toByte()) (value as IsOpenAllDay?) else null

    override fun toString(): String {
        return "WorkTimeFilter($value)"
    }

    override fun hashCode(): Int {
        // A WeekTime filter whose value hashes to 7 gives 0 * 31 + 7 = 7.
        var result = index * 31
        result += value?.hashCode() ?: 0
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WorkTimeFilter) return false
        // The tag is compared first, so filters holding equal values under different kinds stay
        // unequal.
        return index == other.index &&
                value == other.value
    }

    companion object {}
}
