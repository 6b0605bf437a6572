/*
 * Runs the search and suggestion flow behind a search view. Text passed to setQuery lands in
 * queryFlow, and its collector sends a suggest request built from the current configuration
 * fields. performSearch sends full search requests instead. Both kinds of result are mapped to UI
 * items in _currentItems. A combine of _currentItems with _isResultsVisible derives _uiState,
 * which views read through uiState. Tap handlers, closeSearch and the Loading step also write
 * _uiState directly, so the last write wins. Registered SearchViewCallback instances hear about
 * aborted, completed, tapped and closed searches. All coroutines run in one MainScope, which
 * onCleared cancels.
 */
package ru.alneria.sdk.directory

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannedString
import android.text.style.StyleSpan

import androidx.core.text.bold
import androidx.core.text.buildSpannedString
import androidx.core.text.toSpannable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import kotlin.text.Charsets

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

import ru.alneria.sdk.DGis
import ru.alneria.sdk.Future
import ru.alneria.sdk.Global
import ru.alneria.sdk.coordinates.GeoPoint
import ru.alneria.sdk.coordinates.distance
import ru.alneria.sdk.geometry.GeoRect
import ru.alneria.sdk.geometry.PolylineGeometry
import ru.alneria.sdk.geometry.getPoint
import ru.alneria.sdk.positioning.LocationService

/**
 * The view model implementation of [SearchViewConfigurator] to support standard Android interactivity.
 * This class provides access to the [SearchManager] and internally performs necessary calls. This
 * class is responsible for Suggestor configuration, Search configuration and managing the
 * configuration coming from the consuming app.
 */
class SearchViewModel(options: SearchOptions) : ViewModel(), SearchViewConfigurator {

    /**
     * A private MainScope instead of the ViewModel's built-in scope, so onCleared must cancel it,
     * or both init collectors keep running after the model is cleared.
     */
    private val viewModelScope: CoroutineScope = MainScope()

    private var locationSource: LocationService? = null

    /**
     * These configuration fields are read only when a query is built, so a change affects the next
     * request and never one already in flight.
     */
    internal var pageSize: Int = options.pageSize
    private var sortingType = options.sortingType
    internal var suggestorType = options.suggestorType
    internal var allowedSuggestedTypes: List<SuggestedType> = listOf()
    private var allowedSearchResultTypes: List<ObjectType> = listOf()

    /**
     * Being a StateFlow, it drops a value equal to the current one, so setting the same text twice
     * sends no second suggest request.
     */
    private val queryFlow = MutableStateFlow("")

    internal var areaOfInterest: GeoRect? = null
    internal var spatialRestrictions: List<GeoPoint>? = null

    /**
     * Each pending request is kept so a newer request, hideSearchResults or runSearch can close it
     * before its result can overwrite _currentItems.
     */
    private var searchFuture: Future<SearchResult>? = null
    internal var suggestFuture: Future<SuggestResult>? = null

    /**
     * Lets Loading appear only for the first non-empty query after the query was last emptied.
     */
    internal var isSuggestEmittingForFirstTime = true

    /**
     * Assigned in init and replaced by setSearchType; every request uses whichever manager is
     * current when it is built.
     */
    private lateinit var searchManager: SearchManager

    /**
     * Holds either suggestion items or search items, never both, because each completion replaces
     * the whole list.
     */
    internal val _currentItems = MutableStateFlow(listOf<SearchOrSuggestUiItem>())
    private val _isResultsVisible = MutableStateFlow(false)

    internal val _uiState = MutableStateFlow<SearchUiState>(SearchUiState.NoResults)

    init {
        // `use` closes the value returned by Global.`$setupBssEventsSourceFromSdk` once the block
        // ends; every call into searchManager in this class is wrapped the same way.
        Global.`$setupBssEventsSourceFromSdk`(DGis.context()).use {
            searchManager = searchManager(options.searchType, DGis.context())
        }
        viewModelScope.launch {
            // State mapping: an empty list gives NoResults whatever the visibility; 3 items while
            // hidden also give NoResults; 3 items while visible give Success(items). stateIn
            // collects the combine inside viewModelScope, and the transform writes _uiState as a
            // side effect.
            _currentItems.combine(_isResultsVisible) { items, isVisible ->

                if (items.isEmpty()) {
                    _uiState.value = SearchUiState.NoResults
                } else {
                    if (!isVisible) {
                        _uiState.value = SearchUiState.NoResults
                    } else {
                        _uiState.value = SearchUiState.Success(items)
                    }
                }
            }.stateIn(viewModelScope)
        }
        viewModelScope.launch {
                // A StateFlow hands its current value to a new collector, so the initial empty
                // query goes through the else branch once at start. Every later change first
                // closes the previous suggest request so an older answer cannot replace a newer
                // one.
                queryFlow.collect { query ->
                    suggestFuture?.close()
                    if (query.isNotEmpty()) {
                        if (isSuggestEmittingForFirstTime) {
                            _uiState.value = SearchUiState.Loading
                            isSuggestEmittingForFirstTime = false
                        }
                        // The page size becomes the suggestion limit. A non-null list of spatial
                        // restriction points becomes one polyline.
                        val suggestQuery = SuggestQueryBuilder(query)
                            .setLimit(pageSize)
                            .setAreaOfInterest(areaOfInterest)
                            .setSuggestorType(suggestorType)
                            .setRestrictionGeometry(spatialRestrictions?.let {
                                PolylineGeometry(it)
                            })
                            .apply {
                                // An empty allowed-types list means no restriction is passed, so
                                // the builder keeps its own default.
                                if (allowedSuggestedTypes.isNotEmpty()) {
                                    setAllowedResultTypes(allowedSuggestedTypes)
                                }
                            }
                            .build()
                        suggestFuture = Global.`$setupBssEventsSourceFromSdk`(DGis.context()).use {
                            searchManager.suggest(suggestQuery)
                        }
                        // On success each suggestion is converted with toSuggestUiItem, which
                        // reads the location at that moment. On failure the list is cleared, which
                        // the combine turns into NoResults.
                        suggestFuture?.onComplete(
                            { suggestResult ->
                                Global.`$setupBssEventsSourceFromSdk`(DGis.context()).use {
                                    if (suggestResult.suggests.isEmpty()) {
                                        _currentItems.value = emptyList()
                                    }
                                    _currentItems.value = suggestResult.suggests.map {
                                        it.toSuggestUiItem()
                                    }
                                }

                            },
                            {
                                _currentItems.value = emptyList()
                            })
                    } else {
                        // Clearing the query clears the items, tells callbacks the search was
                        // aborted, and re-arms the Loading step for the next typed text.
                        suggestFuture?.close()
                        _currentItems.value = emptyList()
                        searchViewCallbackManager.notifyCallbacks { cb ->
                            cb.searchAborted()
                        }
                        isSuggestEmittingForFirstTime = true
                    }
                }
        }
    }

    /**
     * The callback list is replaced as a whole by setSearchViewCallbacks; every notification in
     * this class goes through it.
     */
    internal val searchViewCallbackManager =
        CallbackManager<SearchViewCallback>()

    fun setQuery(query: String) {
        // Visibility is set before the query so that suggestions arriving for it are shown at
        // once, even after hideSearchResults.
        _isResultsVisible.value = true
        queryFlow.value = query
    }

    /**
     * Sets the [callbacks] to be used.
     */
    fun setSearchViewCallbacks(callbacks: List<SearchViewCallback>) {
        searchViewCallbackManager.setCallbacks(callbacks)
    }

    fun closeSearch() {
        searchViewCallbackManager.notifyCallbacks { it.searchClosed() }
        // Sets SearchClosed directly without closing pending requests. A later completion changes
        // _currentItems, and the combine then overwrites this state.
        _uiState.value = SearchUiState.SearchClosed
    }

    /**
     * The handler kinds are checked in separate if statements. Each kind first writes the tapped
     * title or text into _uiState as UpdatedQueryFromSuggest.
     */
    val adapterItemCallback = object : AdapterItemCallback {
        override fun suggestItemTappedCallback(item: SearchOrSuggestUiItem.SuggestUiItem) {
            // Object suggestion: the title goes to the query field with flag false, and callbacks
            // get the tapped item. No search is run.
            if (item.handler.isObjectHandler) {
                val query = item.title.toString()
                _uiState.value = SearchUiState.UpdatedQueryFromSuggest(query, false)
                searchViewCallbackManager.notifyCallbacks { it.suggestItemTapped(item) }
            }
            // The suggestion carries a ready SearchQuery, which the private performSearch overload
            // runs with the current page size, area, restrictions, sorting and types applied on
            // top.
            if (item.handler.isPerformSearchHandler) {
                val query = item.title.toString()
                _uiState.value = SearchUiState.UpdatedQueryFromSuggest(query, false)
                performSearch(item.handler.asPerformSearchHandler!!.searchQuery)
            }
            // The state carries only the handler's queryText with flag true. queryFlow is not
            // changed here, so no new suggest request starts from this branch.
            if (item.handler.isIncompleteTextHandler) {
                val query =
                    queryFlow.value + item.handler.asIncompleteTextHandler!!.queryText.also {
                        _uiState.value = SearchUiState.UpdatedQueryFromSuggest(
                            it,
                            true
                        )
                    }
            }
        }

        override fun searchItemTappedCallback(item: SearchOrSuggestUiItem.SearchUiItem) {
            // Puts the tapped result's title in the query field and passes the item to callbacks.
            // No request is sent.
            _uiState.value = SearchUiState.UpdatedQueryFromSuggest(item.title.toString(), false)
            searchViewCallbackManager.notifyCallbacks { it.searchItemTapped(item) }
        }

    }

    fun showSearchResults() {
        // Only the flag changes; the combine recomputes the state from the items already held.
        _isResultsVisible.value = true
    }

    fun hideSearchResults() {
        // Both pending requests are closed first so neither completion can refill the list after
        // it is hidden.
        suggestFuture?.close()
        searchFuture?.close()
        _isResultsVisible.value = false
    }

    val uiState: StateFlow<SearchUiState> = _uiState

    override fun setSuggestorType(suggestorType: SuggestorType) {
        this.suggestorType = suggestorType
    }

    override fun setSortingType(sortingType: SortingType) {
        this.sortingType = sortingType
    }

    override fun setAllowedSearchResultTypes(allowedSearchResultTypes: List<ObjectType>) {
        this.allowedSearchResultTypes = allowedSearchResultTypes
    }

    override fun setAllowedSuggestedTypes(allowedSuggestedTypes: List<SuggestedType>) {
        this.allowedSuggestedTypes = allowedSuggestedTypes
    }

    override fun setPageSize(size: Int) {
        this.pageSize = size
    }

    override fun setSpatialRestrictions(spatialRestriction: List<GeoPoint>?) {
        this.spatialRestrictions = spatialRestriction
    }

    override fun setAreaOfInterest(rect: GeoRect?) {
        this.areaOfInterest = rect
    }

    override fun setSearchType(type: SearchType) {
        // Only later requests use the new manager; futures already issued by the old one are left
        // as they are.
        this.searchManager = searchManager(type, DGis.context())
    }

    override fun setLocationProvider(provider: LocationService?) {
        // Read each time an item is mapped; null means items get no distance.
        this.locationSource = provider
    }

    /**
     * Call this function to trigger the search.
     */
    fun performSearch() {
        // Searches for the text currently in queryFlow, using the same configuration fields as the
        // suggest request, plus sorting.
        runSearch(
            SearchQueryBuilder()
                .setQueryText(queryFlow.value)
                .setPageSize(pageSize)
                .setAreaOfInterest(areaOfInterest)
                .setRestrictionGeometry(spatialRestrictions?.let { geoPoints ->
                    PolylineGeometry(
                        geoPoints
                    )
                })
                .setSortingType(sortingType)
                .apply {
                    if (allowedSearchResultTypes.isNotEmpty()) {
                        setAllowedResultTypes(allowedSearchResultTypes)
                    }
                }
                .build()
        )
    }

    /**
     * Starts from the query carried by a suggestion and overrides its paging, area, restriction
     * geometry, sorting and allowed types with the current settings.
     */
    private fun performSearch(query: SearchQuery) {
        runSearch(
            SearchQueryBuilder
                .fromQuery(query)
                .setPageSize(pageSize)
                .setAreaOfInterest(areaOfInterest)
                .setRestrictionGeometry(spatialRestrictions?.let { geoPoints ->
                    PolylineGeometry(
                        geoPoints
                    )
                })
                .setSortingType(sortingType)
                .apply {
                    if (allowedSearchResultTypes.isNotEmpty()) {
                        setAllowedResultTypes(allowedSearchResultTypes)
                    }
                }
                .build()
        )
    }

    private fun runSearch(search: SearchQuery) = viewModelScope.launch {
        // Queued behind a query change not yet collected, the search then closes the suggest
        // request that change started, so a late suggestion cannot replace the search results.
        suggestFuture?.close()
        searchFuture?.close()
        searchFuture = Global.`$setupBssEventsSourceFromSdk`(DGis.context()).use { searchManager.search(search) }
        // Only the first page is shown or reported. A missing first page counts as a successful
        // empty search. On failure the list is cleared and callbacks receive the exception
        // message.
        searchFuture?.onComplete(
            { searchResult ->
                val firstPage = searchResult.firstPage
                if (firstPage != null) {
                    _currentItems.value = firstPage.items.map { directoryObject ->
                        directoryObject.toSearchUiItem()
                    }
                    searchViewCallbackManager.notifyCallbacks {
                        it.searchCompletedSuccessfully(firstPage.items)
                    }
                } else {
                    _currentItems.value = listOf()
                    searchViewCallbackManager.notifyCallbacks {
                        it.searchCompletedSuccessfully(listOf())
                    }
                }
            },
            { exception ->
                _currentItems.value = listOf()
                searchViewCallbackManager.notifyCallbacks {
                    it.searchCompletedWithException(exception.message ?: "")
                }
            }
        )
    }

    // Offsets and lengths of matched parts are given in UTF-8 bytes.
    private fun String.boldMatchedSubstrings(matchedParts: List<MarkedUpTextSpan>): SpannedString {
        val bytes = this.toByteArray(Charsets.UTF_8)
        var spannableMatchedText = this.toSpannable()
        // Each matched part is cut out of the UTF-8 bytes and decoded, and the bytes before it
        // decode to the text before it, which turns byte offsets into character indices. Example:
        // in "Café bar", é takes two bytes, so offset 6 and length 3 decode to "bar", and the six
        // bytes before it to "Café ", so characters 5 to 8 are bolded.
        matchedParts.forEach { part ->
            val matchedText = bytes.copyOfRange(part.offset.toInt(), part.offset.toInt() + part.length.toInt())
                .decodeToString()
            val start = bytes.copyOfRange(0, part.offset.toInt()).decodeToString().length
            val end = start + matchedText.length
            spannableMatchedText.setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        // Each part adds its own bold span to the same spannable, which is copied into an
        // immutable SpannedString.
        return SpannedString(spannableMatchedText)
    }

    private fun Suggest.toSuggestUiItem(): SearchOrSuggestUiItem.SuggestUiItem {
        val lastLocation = locationSource?.lastLocation
        // An object suggestion gets a directoryObject only when a last location exists too;
        // without a location even object suggestions carry null.
        val isObjectWithLocation = handler.isObjectHandler && lastLocation != null
        // A distance appears only when all of these are non-null: the last location, an object
        // handler, its item's marker position, the point taken from that position, and the
        // computed distance. It is then formatted by getFormattedKm.
        return SearchOrSuggestUiItem.SuggestUiItem(
            distance = lastLocation?.takeIf { handler.isObjectHandler }?.let { myLocation ->
                handler.asObjectHandler!!.item.markerPosition?.let { markerPosition ->
                    getPoint(markerPosition)?.let { geoPoint ->
                        ru.alneria.sdk.coordinates.distance(
                            geoPoint,
                            GeoPoint(myLocation.latitude, myLocation.longitude)
                        )?.let { getFormattedKm(it) }
                    }
                }
            },
            title = this.title.text.boldMatchedSubstrings(this.title.matchedParts),
            subtitle = this.subtitle.text.boldMatchedSubstrings(this.subtitle.matchedParts),
            handler = this.handler,
            directoryObject = if (isObjectWithLocation) handler.asObjectHandler!!.item else null
        )
    }

    /**
     * Computes distance the same way as suggestions. The whole title is bold, the subtitle is
     * plain, and the object and its id are always attached.
     */
    private fun DirectoryObject.toSearchUiItem() =
        SearchOrSuggestUiItem.SearchUiItem(
            distance = locationSource?.lastLocation?.let { myLocation ->
                markerPosition?.let { markerPosition ->
                    getPoint(markerPosition)?.let {
                        distance(
                            it,
                            GeoPoint(myLocation.latitude, myLocation.longitude)
                        )
                            ?.let { getFormattedKm(it) }
                    }
                }
            },
            title = buildSpannedString {
               bold { append(this@toSearchUiItem.title) }
            },
            subtitle = buildSpannedString {
                append(this@toSearchUiItem.subtitle)
            },
            directoryObject = this,
            objectId = this.id
        )

    override fun onCleared() {
        // Stops both init collectors and closes a pending search or suggest request.
        viewModelScope.cancel()
        suggestFuture?.close()
        searchFuture?.close()
    }

    /**
     * ViewModel factory that enables passing parameters to view model.
     */
    class Factory(private val options: SearchOptions) : ViewModelProvider.Factory {
        /**
         * The cast is unchecked: a SearchViewModel is returned whatever class is requested, so
         * this factory must only be asked for this type.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return SearchViewModel(options) as T
        }
    }
}
