/*
 * What the search screen shows, as SearchViewModel publishes it, and the callbacks around it.
 */
package ru.alneria.sdk.directory

import ru.alneria.sdk.DgisObjectId
import ru.alneria.sdk.Meter

sealed class SearchUiState {
    object NoResults : SearchUiState()
    object Loading : SearchUiState()
    object SearchClosed : SearchUiState()
    data class Success(val items: List<SearchOrSuggestUiItem>) : SearchUiState()
    /** A tapped suggest or result puts [query] in the input; [shouldUpdateQuery] passes it on as a new query. */
    data class UpdatedQueryFromSuggest(val query: String, val shouldUpdateQuery: Boolean) : SearchUiState()
}

sealed class SearchOrSuggestUiItem {
    class SuggestUiItem(
        val distance: String?,
        val title: CharSequence,
        val subtitle: CharSequence,
        val handler: SuggestHandler,
        val directoryObject: DirectoryObject?,
    ) : SearchOrSuggestUiItem()

    class SearchUiItem(
        val distance: String?,
        val title: CharSequence,
        val subtitle: CharSequence,
        val directoryObject: DirectoryObject,
        val objectId: DgisObjectId,
    ) : SearchOrSuggestUiItem()
}

/** Events of the search screen; each defaults to doing nothing. */
interface SearchViewCallback {
    fun searchAborted() {}
    fun searchClosed() {}
    fun searchCompletedSuccessfully(items: List<DirectoryObject>) {}
    fun searchCompletedWithException(message: String) {}
    fun suggestItemTapped(item: SearchOrSuggestUiItem.SuggestUiItem) {}
    fun searchItemTapped(item: SearchOrSuggestUiItem.SearchUiItem) {}
}

interface AdapterItemCallback {
    fun suggestItemTappedCallback(item: SearchOrSuggestUiItem.SuggestUiItem)
    fun searchItemTappedCallback(item: SearchOrSuggestUiItem.SearchUiItem)
}

interface SpeechRecognizer {
    fun recognize(onResult: (String) -> Unit, onError: (Exception) -> Unit)
}

/** A distance in kilometres with one decimal, e.g. "1,5 км". */
internal fun getFormattedKm(distance: Meter): String = String.format("%.1f км", distance.value / 1000)
