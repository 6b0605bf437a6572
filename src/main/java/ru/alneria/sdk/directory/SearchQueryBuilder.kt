/*
 * Collects the parameters of a directory search in a native builder and produces a SearchQuery for
 * SearchManager.search. A builder starts either empty, through the no-argument constructor, or
 * from an existing query, through fromQuery, which is useful for changing one parameter such as
 * page size or sorting. Each setter is a JNI call that returns a SearchQueryBuilder, so calls can
 * be chained and finished with build. Spatial scope can be given three ways: a rectangle of
 * interest, a restriction geometry that results must lie within, and a territory geometry that
 * decides which region the query runs for. Content can be narrowed by text, rubrics, organization,
 * building ids, directory filter and allowed result types.
 */
package ru.alneria.sdk.directory

import ru.alneria.sdk.BuildingId
import ru.alneria.sdk.Meter
import ru.alneria.sdk.NativeObject
import ru.alneria.sdk.geometry.GeoRect
import ru.alneria.sdk.geometry.Geometry
import ru.alneria.sdk.platform.Locale

/**
 * Builder for [SearchQuery] parameters.
 */
class SearchQueryBuilder(nativePtr: Long) : NativeObject(nativePtr) {
    /**
     * Kotlin evaluates _constructor before the primary constructor runs, so the native builder
     * already exists when its pointer reaches NativeObject. This is the only way in this file to
     * create a blank builder without holding a pointer.
     */
    constructor() : this(_constructor())

    /**
     * Executes searching query builder to get a query instance.
     *
     * @return Returns an instance of [SearchQuery].
     */
    external fun build(): SearchQuery

    /**
     * Sets [GeoRect] to search in.
     *
     * @param rect The rectangle to search in.
     * @return Returns an instance of [SearchQueryBuilder].
     */
    external fun setAreaOfInterest(rect: GeoRect?): SearchQueryBuilder

    /**
     * Sets geometry for restricting search, object must be within polygon area.
     *
     * @param restrictionGeometry Geometry to restrict search.
     * @return Returns an instance of [SearchQueryBuilder].
     */
    external fun setRestrictionGeometry(restrictionGeometry: Geometry?): SearchQueryBuilder

    /**
     * Sets geometry used to determine the region for which the query is being executed.
     *
     * @param territoryOfInterest Geometry to check search in.
     * @return Returns an instance of [SearchQueryBuilder].
     */
    external fun setTerritoryOfInterest(territoryOfInterest: Geometry): SearchQueryBuilder

    /**
     * Sets the serialized representation of [ru.alneria.sdk.directory.DirectoryFilter] filter to search in.
     *
     * @param filter Filter for search.
     * @return Returns an instance of [SearchQueryBuilder].
     */
    external fun setDirectoryFilter(filter: DirectoryFilter): SearchQueryBuilder

    /**
     * Sets list of rubric identifiers to search in.
     *
     * @param rubricIds Identifiers of rubrics to search for.
     * @return Returns an instance of [SearchQueryBuilder].
     */
    external fun setRubricIds(rubricIds: List<RubricId>): SearchQueryBuilder

    /**
     * Sets unique ID in [ru.alneria.sdk.directory.DirectoryObject] card.
     *
     * @param orgId Organization ID of object.
     * @return Returns an instance of [SearchQueryBuilder].
     */
    external fun setOrgId(orgId: OrgId): SearchQueryBuilder

    /**
     * Sets list of [ObjectType] to search result to.
     *
     * @param allowedResultTypes Types allowed by search.
     * @return  Returns an instance of [SearchQueryBuilder].
     */
    external fun setAllowedResultTypes(allowedResultTypes: List<ObjectType>): SearchQueryBuilder

    /**
     * Sets list of internal building identifiers in `AmbiguousBuilding` card.
     *
     * @param buildingIds Internal building identifiers.
     * @return Returns an instance of [SearchQueryBuilder].
     */
    external fun setBuildingIds(buildingIds: List<BuildingId>): SearchQueryBuilder

    /**
     * Sets page size to search at.
     *
     * @param pageSize Page size to search at.
     * @return Returns an instance of [SearchQueryBuilder].
     */
    external fun setPageSize(pageSize: Int): SearchQueryBuilder

    /**
     * Sets query text to search by.
     *
     * @param queryText Request string for searching.
     * @return Returns an instance of [SearchQueryBuilder].
     */
    external fun setQueryText(queryText: String): SearchQueryBuilder

    /**
     * Sets the localisation of search results.
     *
     * @param locale Locale of the search results for [ru.alneria.sdk.directory.DirectoryObject].
     * @return Returns an instance of [SearchQueryBuilder].
     */
    external fun setLocale(locale: Locale): SearchQueryBuilder

    /**
     * Sets the search radius.
     *
     * @param radius Search radius in meters.
     * @return Returns an instance of [SearchQueryBuilder].
     */
    external fun setRadius(radius: Meter): SearchQueryBuilder

    /**
     * Set value according whether to search around the user or the center of the screen.
     *
     * @param searchNearby Should use nearby search or not.
     * @return Returns an instance of [SearchQueryBuilder].
     */
    external fun setSearchNearby(searchNearby: Boolean): SearchQueryBuilder

    /**
     * Sets filter sorting elements by type
     *
     * @param sortingType Method type of sort which should be applied to search result.
     * @return Returns an instance of [SearchQueryBuilder].
     */
    external fun setSortingType(sortingType: SortingType): SearchQueryBuilder

    /**
     * Offers the second way to get a builder, seeded from an already built query instead of empty
     * defaults, together with the private native allocator used by the no-argument constructor.
     */
    companion object {
        /**
         * Creates an instance [SearchQueryBuilder] using the current [SearchQuery].
         *
         * @param query The current instance of [SearchQuery].
         *
         * @return Returns an instance of [SearchQueryBuilder].
         */
        @JvmStatic
        external fun fromQuery(query: SearchQuery): SearchQueryBuilder

        /**
         * Allocates the native builder and returns its address as a Long. It is private, so
         * outside code gets a pointer only through a public constructor or through fromQuery.
         */
        @JvmStatic
        private external fun _constructor(): Long
    }
}
