/*
 * Collects the parameters of a suggest request in a native builder and produces a SuggestQuery for
 * SearchManager.suggest. Unlike SearchQueryBuilder, it needs the query text at construction, and
 * that text is handed to the native allocator; there is no setter for it afterwards. The setters
 * are JNI calls that each return a SuggestQueryBuilder for chaining. Apart from text, they cover
 * the same spatial scopes as search, namely the rectangle of interest, restriction geometry and
 * territory geometry. They also set a limit on the number of suggests, the suggestor type, the
 * allowed suggested types, the locale and nearby mode. fromQuery starts a builder from an existing
 * query, so it can be adjusted and rebuilt.
 */
package ru.alneria.sdk.directory

import ru.alneria.sdk.NativeObject
import ru.alneria.sdk.geometry.GeoRect
import ru.alneria.sdk.geometry.Geometry
import ru.alneria.sdk.platform.Locale

/**
 * Represent a [SuggestQuery] parameters builder.
 */
class SuggestQueryBuilder(nativePtr: Long) : NativeObject(nativePtr) {
    /**
     * Creates [SuggestQueryBuilder] instance.
     *
     * @param queryText Request string for searching.
     */
    constructor(queryText: String) : this(_constructor(queryText))

    /**
     * Builds the suggest query.
     *
     * @return Returns an instance of [SuggestQuery].
     */
    external fun build(): SuggestQuery

    /**
     * Sets the rectangular area of interest.
     *
     * @param rect Rectangle for searching.
     * @return Returns an instance of [SuggestQueryBuilder].
     */
    external fun setAreaOfInterest(rect: GeoRect?): SuggestQueryBuilder

    /**
     * Sets geometry for restricting search, object must be within the polygon area.
     *
     * @param restrictionGeometry Geometry to restrict search.
     * @return Returns an instance of [SuggestQueryBuilder].
     */
    external fun setRestrictionGeometry(restrictionGeometry: Geometry?): SuggestQueryBuilder

    /**
     * Sets geometry used to determine the region for which the query is being executed.
     *
     * @param territoryOfInterest Geometry to search in territory.
     * @return Returns an instance of [SuggestQueryBuilder].
     */
    external fun setTerritoryOfInterest(territoryOfInterest: Geometry): SuggestQueryBuilder

    /**
     * Sets list of the [SuggestedType] to search result.
     *
     * @param allowedResultTypes Types allowed for search.
     * @return Returns an instance of [SuggestQueryBuilder].
     */
    external fun setAllowedResultTypes(allowedResultTypes: List<SuggestedType>): SuggestQueryBuilder

    /**
     * Sets [SuggestorType] for search query.
     *
     * @param suggestorType The suggestor type to perform the search at.
     * @return Returns an instance of [SuggestQueryBuilder].
     */
    external fun setSuggestorType(suggestorType: SuggestorType): SuggestQueryBuilder

    /**
     * Sets limit for a count of [Suggest] elements.
     *
     * @param limit Limit of the query suggests count.
     * @return Returns an instance of [SuggestQueryBuilder].
     */
    external fun setLimit(limit: Int): SuggestQueryBuilder

    /**
     * Sets locale to search at.
     *
     * @param locale Locale for search.
     * @return Returns an instance of [SuggestQueryBuilder].
     */
    external fun setLocale(locale: Locale): SuggestQueryBuilder

    /**
     * Sets the search with user location.
     *
     * @param searchNearby `true` if searching with user location. Otherwise `false`.
     * @return Returns an instance of [SuggestQueryBuilder].
     */
    external fun setSearchNearby(searchNearby: Boolean): SuggestQueryBuilder

    /**
     * Gives the second route to a builder, copying parameters from an existing SuggestQuery,
     * together with the private allocator behind the text constructor.
     */
    companion object {
        /**
         * Creates an instance [SuggestQueryBuilder] with the current [SuggestQuery].
         *
         * @param query The current [SuggestQuery] instance.
         *
         * @return Returns an instance of [SuggestQueryBuilder].
         */
        @JvmStatic
        external fun fromQuery(query: SuggestQuery): SuggestQueryBuilder

        /**
         * Allocates the native builder already holding queryText and returns its address as a Long
         * for NativeObject. It is private, so callers must go through the public constructor.
         */
        @JvmStatic
        private external fun _constructor(queryText: String): Long
    }
}
