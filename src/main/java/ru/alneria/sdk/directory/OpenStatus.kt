/*
 * A tagged union over four organization states: each public constructor stores its argument with a
 * fixed index (Opened 0, OpeningSoon 1, ClosingSoon 2, Closed 3). Callers can branch with match,
 * which needs a handler for every case. They can also test one case with an is property and read
 * it with the matching as property.
 */
package ru.alneria.sdk.directory

/**
 * Информация о статусе работы организации.
 */
public class OpenStatus private constructor(
    private val value: Any?,
    private val index: Byte,
) {
    public fun getValue(): Any? {
        return this.value
    }

    public constructor(opened: Opened) : this(opened, 0)

    public constructor(openingSoon: OpeningSoon) : this(openingSoon, 1)

    public constructor(closingSoon: ClosingSoon) : this(closingSoon, 2)

    public constructor(closed: Closed) : this(closed, 3)

    /**
     * Dispatches on the index and casts the value back. An index outside 0 to 3 can only come from
     * the private constructor, and it throws.
     */
    public fun <T> match(
        opened: (Opened) -> T,
        openingSoon: (OpeningSoon) -> T,
        closingSoon: (ClosingSoon) -> T,
        closed: (Closed) -> T,
    ): T = when (index.toInt()) {
        0 -> opened(value as Opened)
        1 -> openingSoon(value as OpeningSoon)
        2 -> closingSoon(value as ClosingSoon)
        3 -> closed(value as Closed)
        else -> throw RuntimeException("Invalid variant index")
    }

    public val isOpened: Boolean
        get() = index.toInt() == 0

    /**
     * Returns null rather than throwing when the variant differs.
     */
    public val asOpened: Opened?
        get() = if (index.toInt() == 0) value as Opened? else null

    public val isOpeningSoon: Boolean
        get() = index.toInt() == 1

    public val asOpeningSoon: OpeningSoon?
        get() = if (index.toInt() == 1) value as OpeningSoon? else null

    public val isClosingSoon: Boolean
        get() = index.toInt() == 2

    public val asClosingSoon: ClosingSoon?
        get() = if (index.toInt() == 2) value as ClosingSoon? else null

    public val isClosed: Boolean
        get() = index.toInt() == 3

    public val asClosed: Closed?
        get() = if (index.toInt() == 3) value as Closed? else null

    override fun toString(): String = "OpenStatus($value)"

    /**
     * Mixes in the index so that equal payloads under different variants hash apart; for example,
     * index 3 with payload hash 5 gives 31*3+5 = 98.
     */
    override fun hashCode(): Int {
        var result = index.toInt()
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is OpenStatus && index == other.index && value == other.value
    }

    public companion object
}
