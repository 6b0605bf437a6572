/*
 * Holds exactly one of two indoor display modes, active level or overview, tagged by a private
 * index that only the chosen constructor sets. match dispatches on that index to one of two
 * callbacks, and the is/as properties test or unwrap a single case. Equality and hashing combine
 * the index with the wrapped value.
 */
package ru.alneria.sdk.map

public class IndoorBuildingMode {
    public val value: Any
    private val index: Byte

    public constructor(activeLevel: ActiveLevelMode) {
        value = activeLevel
        index = 0
    }

    public constructor(overview: OverviewMode) {
        value = overview
        index = 1
    }

    /**
     * The else branch throws only for an index other than 0 or 1, and neither constructor sets
     * one.
     */
    public fun <T> match(activeLevel: (ActiveLevelMode) -> T, overview: (OverviewMode) -> T): T =
        when (index) {
            0.toByte() -> activeLevel(value as ActiveLevelMode)
            1.toByte() -> overview(value as OverviewMode)
            else -> throw RuntimeException("Invalid variant index")
        }

    public val isActiveLevel: Boolean
        get() = this.index == 0.toByte()

    public val asActiveLevel: ActiveLevelMode?
        get() = if (index == 0.toByte()) value as ActiveLevelMode else null

    public val isOverview: Boolean
        get() = this.index == 1.toByte()

    public val asOverview: OverviewMode?
        get() = if (index == 1.toByte()) value as OverviewMode else null

    override fun toString(): String = "IndoorBuildingMode($value)"

    override fun hashCode(): Int = 31 * index + value.hashCode()

    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other !is IndoorBuildingMode -> false
        (this.index != other.index) -> false
        value != other.value -> false
        else -> true
    }

    public companion object
}
