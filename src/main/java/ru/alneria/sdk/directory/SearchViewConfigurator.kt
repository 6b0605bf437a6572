/*
 * Declares the settings a search view accepts, mirroring several query builder setters and adding
 * a location provider.
 */
package ru.alneria.sdk.directory

import ru.alneria.sdk.coordinates.GeoPoint
import ru.alneria.sdk.geometry.GeoRect
import ru.alneria.sdk.positioning.LocationService

interface SearchViewConfigurator {
    fun setSearchType(type: SearchType)
    fun setSuggestorType(suggestorType: SuggestorType)
    fun setAreaOfInterest(rect: GeoRect?)
    /**
     * Takes a raw list of points instead of the Geometry that the query builders accept.
     */
    fun setSpatialRestrictions(spatialRestriction: List<GeoPoint>?)
    fun setLocationProvider(provider: LocationService?)
    fun setSortingType(sortingType: SortingType)
    fun setAllowedSuggestedTypes(allowedSuggestedTypes: List<SuggestedType>)
    fun setAllowedSearchResultTypes(allowedSearchResultTypes: List<ObjectType>)
    fun setPageSize(size: Int)
}
