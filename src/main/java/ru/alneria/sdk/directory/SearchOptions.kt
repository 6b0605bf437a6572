/*
 * Maps an integer style attribute to an enum constant by ordinal, with a fallback.
 */
package ru.alneria.sdk.directory

import android.content.res.TypedArray

inline fun <reified T : Enum<T>> TypedArray.getEnum(index: Int, defaultValue: T): T {
    val value = getInt(index, -1)
    return if (value < 0) {
        defaultValue
    } else {
        // An ordinal of 2 selects the third constant, and an ordinal past the last constant
        // throws.
        enumValues<T>()[value]
    }
}

/** Initial settings of a [SearchViewModel]. */
data class SearchOptions(
    val searchType: SearchType = SearchType.ONLINE,
    val suggestorType: SuggestorType = SuggestorType.GENERAL,
    val sortingType: SortingType = SortingType.BY_RELEVANCE,
    val pageSize: Int = 10,
)
