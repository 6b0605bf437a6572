/*
 * Tagged union for one search history entry: either a directory object, tag 0, or a query with its
 * info, tag 1. Callers branch with match, which runs the lambda for the stored variant and throws
 * RuntimeException for any other tag. They can also use the is/as accessors, where the as accessor
 * yields null for the other variant.
 */
package ru.alneria.sdk.directory

/**
 * Запись истории поиска
 */
class SearchHistoryItem private constructor(
    public val value: Any?,
    private val index: Byte
) {
    public constructor(directoryObject: DirectoryObject) : this(directoryObject, 0.toByte()) {
    }

    public constructor(searchQuery: SearchQueryWithInfo) : this(searchQuery, 1.toByte()) {
    }

    public fun <T> match(
        directoryObject: (DirectoryObject) -> T,
        searchQuery: (SearchQueryWithInfo) -> T
    ): T {
        // The public constructors only ever set 0 or 1, so the else branch cannot be reached
        // through them.
        return when (index) {
            0.toByte() -> directoryObject(value as DirectoryObject)
            1.toByte() -> searchQuery(value as SearchQueryWithInfo)
            else -> throw RuntimeException("Invalid variant index")
        }
    }

    public val isDirectoryObject: Boolean
        get() = index == 0.toByte()

    public val asDirectoryObject: DirectoryObject?
        get() = if (index == 0.toByte()) value as DirectoryObject? else null

    public val isSearchQuery: Boolean
        get() = index == 1.toByte()

    public val asSearchQuery: SearchQueryWithInfo?
        get() = if (index == 1.toByte()) value as SearchQueryWithInfo? else null

    public override fun toString(): String {
        return "SearchHistoryItem($value)"
    }

    public override fun hashCode(): Int {
        // For example, a query entry whose value hashes to 7 gives 1*31+7 = 38.
        return index * 31 + (value?.hashCode() ?: 0)
    }

    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SearchHistoryItem) return false
        // Equality needs the same variant tag and an equal wrapped value.
        return index == other.index && value == other.value
    }

    companion object
}
