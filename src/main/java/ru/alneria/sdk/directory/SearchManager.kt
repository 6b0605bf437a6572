/*
 * Exposes the native search engine to Kotlin through a handle held by NativeObject, with every
 * operation implemented as a JNI external call. An instance comes from one of the companion
 * factories, which fix its offline, online or smart mode; no method here changes that mode
 * afterwards. Queries are prepared separately, with SuggestQueryBuilder for suggest and
 * SearchQueryBuilder for search, and each call returns a Future instead of blocking. A typical
 * flow runs suggest first, takes one Suggest from its result and passes it with SearchSettings to
 * the second search overload, or sends a built SearchQuery straight to search.
 */
package ru.alneria.sdk.directory

import ru.alneria.sdk.Context
import ru.alneria.sdk.DgisObjectId
import ru.alneria.sdk.Future
import ru.alneria.sdk.NativeObject
import ru.alneria.sdk.platform.Locale

/**
 * The main entry point for all searching based purposes of SDK.
 */
class SearchManager(nativePtr: Long) : NativeObject(nativePtr) {
    /**
     * Apart from the primary constructor, which takes a raw native pointer, these factories are
     * the only way shown to obtain a manager. Each passes the same Context to native code and
     * differs only in how data is reached. Offline uses local data only, online uses the network,
     * and smart switches to offline data when there is no connection. The caller chooses the mode
     * once, when the manager is created.
     */
    companion object {
        /**
         * Creates new [SearchManager] instance using the provided [Context] object and offline only mode.
         *
         * When using offline context some API methods won't work without a Customer Account on ISS platform.
         * Without the account SDK won't have access to the following data resources marked with `only for online context only`.
         *
         * @param context Instance of [Context].
         *
         * @return Returns created [ru.alneria.sdk.directory.SearchManager] object.
         */
        @JvmStatic
        external fun createOfflineManager(context: Context): SearchManager

        /**
         * Creates new [SearchManager] instance using the provided [Context] object.
         *
         * When using offline context some API methods won't work without a Customer Account on ISS platform.
         * Without the account SDK won't have access to the following data resources marked with `only for online context only`.
         *
         * @param context Instance of [Context].
         *
         * @return Returns created [SearchManager] object.
         *
         */
        @JvmStatic
        external fun createOnlineManager(context: Context): SearchManager

        /**
         * Creates new [SearchManager] instance using the provided [Context] object.
         * In this mode the app will use offline mode when no internet connection available.
         * For offline only usage see [SearchManager.createOfflineManager]
         *
         * @param context Instance of [Context].
         *
         * @return Returns created [SearchManager] object.
         */
        @JvmStatic
        external fun createSmartManager(context: Context): SearchManager
    }

    /**
     * Returns list of search suggests based on the search query.
     * @param query Instance of the [SuggestQuery].
     */
    external fun suggest(query: SuggestQuery): Future<SuggestResult>

    /**
     * Searches objects belonging to the provided list of identifiers.
     *
     * @param ids List of [String] identifiers.
     * @param locale Optional parameter for localisation of search results.
     */
    external fun searchByIds(
        ids: List<String>, locale: Locale? = null
    ): Future<List<DirectoryObject>>

    /**
     * Search for all objects on the object's card.
     * Returns all buildings, buildings and rooms containing the object, floor plan and transportation stops.
     *
     * @param objectIds List of [DgisObjectId].
     * @param locale Optional parameter for localisation of search results.
     *
     * @return Returns [Future] object to get async execution result.
     */
    external fun searchByDirectoryObjectIds(
        objectIds: List<DgisObjectId>, locale: Locale? = null
    ): Future<List<DirectoryObject>>

    /**
     * Executes search query to find [DirectoryObject]'s.
     *
     * @param query represents the requesting parameters of the search.
     */
    external fun search(query: SearchQuery): Future<SearchResult>

    /**
     * Fetch directory objects for suggest and execute search for given suggest.
     *
     * @param suggest [Suggest] to be fetched.
     * @param searchSettings settings of search result.
     *
     * @return Search result of given suggest.
     */
    external fun search(suggest: Suggest, searchSettings: SearchSettings): Future<SearchResult>

    /**
     * Finds categories by places of given `mapArea` that will have the given `query` name
     *
     * @param query Instance of the [CategoryQuery].
     * @return Returns instance of [Future] object  to get async execution result.
     */
    external fun searchCategories(query: CategoryQuery): Future<SearchCategoriesResult>
}
