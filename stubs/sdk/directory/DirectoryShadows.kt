/*
 * Stand-in for the natives of ru.alneria.sdk.directory: Robolectric shadows that keep each query,
 * builder, object, category and page in NativeHeap and answer from StubDirectory.
 */
package stubs.sdk.directory

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import ru.alneria.sdk.BuildingId
import ru.alneria.sdk.Context
import ru.alneria.sdk.DgisObjectId
import ru.alneria.sdk.Future
import ru.alneria.sdk.Meter
import ru.alneria.sdk.NativeObject
import ru.alneria.sdk.directory.Address
import ru.alneria.sdk.directory.CategoriesPage
import ru.alneria.sdk.directory.Category
import ru.alneria.sdk.directory.CategoryGeoContext
import ru.alneria.sdk.directory.CategoryGetByIdsQueryBuilder
import ru.alneria.sdk.directory.CategoryListQueryBuilder
import ru.alneria.sdk.directory.CategoryQuery
import ru.alneria.sdk.directory.CategorySearchQueryBuilder
import ru.alneria.sdk.directory.CategorySortType
import ru.alneria.sdk.directory.DirectoryFilter
import ru.alneria.sdk.directory.DirectoryObject
import ru.alneria.sdk.directory.ObjectType
import ru.alneria.sdk.directory.OrgId
import ru.alneria.sdk.directory.Page
import ru.alneria.sdk.directory.PackedSearchQuery
import ru.alneria.sdk.directory.PerformSearchHandler
import ru.alneria.sdk.directory.RubricId
import ru.alneria.sdk.directory.SearchCategoriesResult
import ru.alneria.sdk.directory.SearchManager
import ru.alneria.sdk.directory.SearchQuery
import ru.alneria.sdk.directory.SearchQueryBuilder
import ru.alneria.sdk.directory.SearchResult
import ru.alneria.sdk.directory.SearchSettings
import ru.alneria.sdk.directory.SearchType
import ru.alneria.sdk.directory.SortingType
import ru.alneria.sdk.directory.Suggest
import ru.alneria.sdk.directory.SuggestHandler
import ru.alneria.sdk.directory.SuggestObjectHandler
import ru.alneria.sdk.directory.SuggestQuery
import ru.alneria.sdk.directory.SuggestQueryBuilder
import ru.alneria.sdk.directory.SuggestResult
import ru.alneria.sdk.directory.SuggestedType
import ru.alneria.sdk.directory.SuggestorType
import ru.alneria.sdk.directory.WorkStatus
import ru.alneria.sdk.geometry.GeoPointWithElevation
import ru.alneria.sdk.geometry.GeoRect
import ru.alneria.sdk.geometry.Geometry
import ru.alneria.sdk.platform.Locale
import stubs.sdk.NativeHeap
import stubs.sdk.StubFuture

/** Mutable state of a builder under its pointer. */
class Holder<T>(var data: T)

private fun <T> NativeObject.state(): T = NativeHeap.of(this)

private fun directoryObject(e: Entry) = DirectoryObject(NativeHeap.put(e))

private fun result(q: SearchData) = SearchResult(StubDirectory.search(q).take(q.pageSize).takeIf { it.isNotEmpty() }?.let { Page(it.map(::directoryObject)) })

@Implements(className = "ru.alneria.sdk.directory.SearchManager")
class ShadowSearchManager {
    @Implementation
    fun suggest(query: SuggestQuery): Future<SuggestResult> {
        val q = query.state<SuggestData>()
        return StubFuture.of(SuggestResult(StubDirectory.suggest(q).map { (hit, text) ->
            val handler = when (hit) {
                is Entry -> SuggestHandler(SuggestObjectHandler(directoryObject(hit)))
                else -> SuggestHandler(PerformSearchHandler(SearchQuery(NativeHeap.put(
                    SearchData(rubricIds = listOf(RubricId((hit as Rubric).id)), area = q.area, restriction = q.restriction)))))
            }
            Suggest(text.first, text.second, handler)
        }))
    }

    @Implementation
    fun searchByIds(ids: List<String>, locale: Locale?): Future<List<DirectoryObject>> =
        StubFuture.of(StubDirectory.entries.filter { it.id.toString() in ids }.map(::directoryObject))

    @Implementation
    fun searchByDirectoryObjectIds(objectIds: List<DgisObjectId>, locale: Locale?): Future<List<DirectoryObject>> =
        StubFuture.of(StubDirectory.entries.filter { e -> objectIds.any { it.objectId == e.id } }.map(::directoryObject))

    @Implementation
    fun search(query: SearchQuery): Future<SearchResult> = StubFuture.of(result(query.state()))

    @Implementation
    fun search(suggest: Suggest, searchSettings: SearchSettings): Future<SearchResult> = StubFuture.of(suggest.handler.match(
        { SearchResult(Page(listOf(it.item))) },
        { result(it.searchQuery.state()) },
        { result(SearchData(text = it.queryText)) },
    ))

    @Implementation
    fun searchCategories(query: CategoryQuery): Future<SearchCategoriesResult> =
        StubFuture.of(SearchCategoriesResult(NativeHeap.put(Paging(StubDirectory.categories(query.state()), query.state<CategoryData>().pageSize, 0))))

    companion object {
        @JvmStatic @Implementation
        fun createOfflineManager(context: Context) = SearchManager(NativeHeap.put(SearchType.OFFLINE))

        @JvmStatic @Implementation
        fun createOnlineManager(context: Context) = SearchManager(NativeHeap.put(SearchType.ONLINE))

        @JvmStatic @Implementation
        fun createSmartManager(context: Context) = SearchManager(NativeHeap.put(SearchType.SMART))
    }
}

@Implements(className = "ru.alneria.sdk.directory.SearchQueryBuilder")
class ShadowSearchQueryBuilder {
    @RealObject lateinit var real: SearchQueryBuilder

    private fun set(change: SearchData.() -> SearchData) = real.also { it.state<Holder<SearchData>>().run { data = data.change() } }

    @Implementation fun build() = SearchQuery(NativeHeap.put(real.state<Holder<SearchData>>().data))
    @Implementation fun setAreaOfInterest(rect: GeoRect?) = set { copy(area = rect) }
    @Implementation fun setRestrictionGeometry(restrictionGeometry: Geometry?) = set { copy(restriction = restrictionGeometry) }
    @Implementation fun setTerritoryOfInterest(territoryOfInterest: Geometry) = set { copy(territory = territoryOfInterest) }
    @Implementation fun setDirectoryFilter(filter: DirectoryFilter) = set { copy(filter = filter) }
    @Implementation fun setRubricIds(rubricIds: List<RubricId>) = set { copy(rubricIds = rubricIds) }
    @Implementation fun setOrgId(orgId: OrgId) = set { copy(orgIds = listOf(orgId)) }
    @Implementation fun setAllowedResultTypes(allowedResultTypes: List<ObjectType>) = set { copy(types = allowedResultTypes) }
    @Implementation fun setBuildingIds(buildingIds: List<BuildingId>) = set { copy(buildingIds = buildingIds) }
    @Implementation fun setPageSize(pageSize: Int) = set { copy(pageSize = pageSize) }
    @Implementation fun setQueryText(queryText: String) = set { copy(text = queryText) }
    @Implementation fun setLocale(locale: Locale) = set { copy(locale = locale) }
    @Implementation fun setRadius(radius: Meter) = set { copy(radius = radius) }
    @Implementation fun setSearchNearby(searchNearby: Boolean) = set { copy(nearby = searchNearby) }
    @Implementation fun setSortingType(sortingType: SortingType) = set { copy(sorting = sortingType) }

    companion object {
        @JvmStatic @Implementation
        fun fromQuery(query: SearchQuery) = SearchQueryBuilder(NativeHeap.put(Holder(query.state<SearchData>())))

        @JvmStatic @Implementation
        fun _constructor() = NativeHeap.put(Holder(SearchData()))
    }
}

@Implements(className = "ru.alneria.sdk.directory.SuggestQueryBuilder")
class ShadowSuggestQueryBuilder {
    @RealObject lateinit var real: SuggestQueryBuilder

    private fun set(change: SuggestData.() -> SuggestData) = real.also { it.state<Holder<SuggestData>>().run { data = data.change() } }

    @Implementation fun build() = SuggestQuery(NativeHeap.put(real.state<Holder<SuggestData>>().data))
    @Implementation fun setAreaOfInterest(rect: GeoRect?) = set { copy(area = rect) }
    @Implementation fun setRestrictionGeometry(restrictionGeometry: Geometry?) = set { copy(restriction = restrictionGeometry) }
    @Implementation fun setTerritoryOfInterest(territoryOfInterest: Geometry) = set { copy(territory = territoryOfInterest) }
    @Implementation fun setAllowedResultTypes(allowedResultTypes: List<SuggestedType>) = set { copy(types = allowedResultTypes) }
    @Implementation fun setSuggestorType(suggestorType: SuggestorType) = set { copy(suggestor = suggestorType) }
    @Implementation fun setLimit(limit: Int) = set { copy(limit = limit) }
    @Implementation fun setLocale(locale: Locale) = set { copy(locale = locale) }
    @Implementation fun setSearchNearby(searchNearby: Boolean) = set { copy(nearby = searchNearby) }

    companion object {
        @JvmStatic @Implementation
        fun fromQuery(query: SuggestQuery) = SuggestQueryBuilder(NativeHeap.put(Holder(query.state<SuggestData>())))

        @JvmStatic @Implementation
        fun _constructor(queryText: String) = NativeHeap.put(Holder(SuggestData(queryText)))
    }
}

@Implements(className = "ru.alneria.sdk.directory.PackedSearchQuery")
class ShadowPackedSearchQuery {
    @RealObject lateinit var real: PackedSearchQuery
    private val data get() = real.state<SearchData>()

    @Implementation fun toBytes() = StubDirectory.pack(data)
    @Implementation fun toSearchQuery() = SearchQuery(NativeHeap.put(data))
    @Implementation fun _queryText() = data.text
    @Implementation fun _orgIds() = data.orgIds
    @Implementation fun _rubricIds() = data.rubricIds
    @Implementation fun _objectIds() = emptyList<DgisObjectId>()
    @Implementation fun _buildingIds() = data.buildingIds
    @Implementation fun _geometryRestriction() = data.restriction
    @Implementation fun _areaOfInterest() = data.area
    @Implementation fun _territoryOfInterest() = data.territory
    @Implementation fun _allowedResultTypes() = data.types
    @Implementation fun _pageSize() = data.pageSize
    @Implementation fun _directoryFilter() = data.filter
    @Implementation fun _sortingType() = data.sorting
    @Implementation fun _radius() = data.radius
    @Implementation fun _locale() = data.locale
    @Implementation fun _searchNearby() = data.nearby

    companion object {
        @JvmStatic @Implementation
        fun fromSearchQuery(searchQuery: SearchQuery) = PackedSearchQuery(NativeHeap.put(searchQuery.state<SearchData>()))

        @JvmStatic @Implementation
        fun fromBytes(data: ByteArray) = PackedSearchQuery(NativeHeap.put(StubDirectory.unpack(data)))
    }
}

@Implements(className = "ru.alneria.sdk.directory.DirectoryObject")
class ShadowDirectoryObject {
    @RealObject lateinit var real: DirectoryObject
    private val entry get() = real.state<Entry>()

    @Implementation fun _title() = entry.title
    @Implementation fun _subtitle() = entry.address
    @Implementation fun _id() = DgisObjectId(entry.id)
    @Implementation fun _markerPosition() = GeoPointWithElevation(entry.point.latitude, entry.point.longitude)
    @Implementation fun _workStatus(): WorkStatus = StubDirectory.workStatus(entry)
    @Implementation fun _address() = Address()
    @Implementation fun _rubricIds() = listOfNotNull(entry.rubric).map(::RubricId)
    @Implementation fun _types() = listOf(entry.type)
}

/** A list of categories cut into pages of [size]; [index] is the page shown. */
data class Paging(val hits: List<CategoryHit>, val size: Int, val index: Int) {
    fun page(index: Int) = CategoriesPage(NativeHeap.put(copy(index = index)))
}

private fun builder(query: CategoryData) = NativeHeap.put(Holder(query))

private fun NativeObject.setCategory(change: CategoryData.() -> CategoryData) = also { it.state<Holder<CategoryData>>().run { data = data.change() } }

private fun NativeObject.buildCategory() = CategoryQuery(NativeHeap.put(state<Holder<CategoryData>>().data))

@Implements(className = "ru.alneria.sdk.directory.CategoryListQueryBuilder")
class ShadowCategoryListQueryBuilder {
    @RealObject lateinit var real: CategoryListQueryBuilder

    @Implementation fun setLocale(locale: Locale) = real.setCategory { copy(locale = locale) }
    @Implementation fun setGeoContext(geoContext: CategoryGeoContext) = real.setCategory { copy(geo = geoContext) }
    @Implementation fun setParentId(parentId: RubricId?) = real.setCategory { copy(parent = parentId) }
    @Implementation fun setPageSize(pageSize: Int) = real.setCategory { copy(pageSize = pageSize) }
    @Implementation fun setSortType(sortType: CategorySortType) = real.setCategory { copy(sort = sortType) }
    @Implementation fun build() = real.buildCategory()

    companion object {
        @JvmStatic @Implementation fun _constructor() = builder(CategoryData())
    }
}

@Implements(className = "ru.alneria.sdk.directory.CategorySearchQueryBuilder")
class ShadowCategorySearchQueryBuilder {
    @RealObject lateinit var real: CategorySearchQueryBuilder

    @Implementation fun setLocale(locale: Locale) = real.setCategory { copy(locale = locale) }
    @Implementation fun setGeoContext(geoContext: CategoryGeoContext) = real.setCategory { copy(geo = geoContext) }
    @Implementation fun setPageSize(pageSize: Int) = real.setCategory { copy(pageSize = pageSize) }
    @Implementation fun build() = real.buildCategory()

    companion object {
        @JvmStatic @Implementation fun _constructor(queryText: String) = builder(CategoryData(text = queryText))
    }
}

@Implements(className = "ru.alneria.sdk.directory.CategoryGetByIdsQueryBuilder")
class ShadowCategoryGetByIdsQueryBuilder {
    @RealObject lateinit var real: CategoryGetByIdsQueryBuilder

    @Implementation fun setLocale(locale: Locale) = real.setCategory { copy(locale = locale) }
    @Implementation fun setGeoContext(geoContext: CategoryGeoContext) = real.setCategory { copy(geo = geoContext) }
    @Implementation fun build() = real.buildCategory()

    companion object {
        @JvmStatic @Implementation fun _constructor(ids: List<RubricId>) = builder(CategoryData(ids = ids, pageSize = ids.size.coerceAtLeast(1)))
    }
}

@Implements(className = "ru.alneria.sdk.directory.SearchCategoriesResult")
class ShadowSearchCategoriesResult {
    @RealObject lateinit var real: SearchCategoriesResult

    @Implementation fun _total() = real.state<Paging>().hits.size
    @Implementation fun _firstPage() = real.state<Paging>().page(0)
}

@Implements(className = "ru.alneria.sdk.directory.CategoriesPage")
class ShadowCategoriesPage {
    @RealObject lateinit var real: CategoriesPage
    private val paging get() = real.state<Paging>()

    @Implementation fun _items() = paging.run { hits.drop(index * size).take(size).map { Category(NativeHeap.put(it)) } }

    @Implementation fun fetchNextPage(): Future<CategoriesPage> = paging.run {
        if ((index + 1) * size < hits.size) StubFuture.of(page(index + 1)) else StubFuture.failed(NoSuchElementException("Last page"))
    }

    @Implementation fun fetchPrevPage(): Future<CategoriesPage> = paging.run {
        if (index > 0) StubFuture.of(page(index - 1)) else StubFuture.failed(NoSuchElementException("First page"))
    }
}

@Implements(className = "ru.alneria.sdk.directory.Category")
class ShadowCategory {
    @RealObject lateinit var real: Category
    private val hit get() = real.state<CategoryHit>()

    @Implementation fun _id() = RubricId(hit.rubric.id)
    @Implementation fun _name() = hit.rubric.name
    @Implementation fun _orgCount() = hit.count
}
