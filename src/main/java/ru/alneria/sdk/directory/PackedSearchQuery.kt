/*
 * Wraps a serialized search query held in native memory through the pointer passed to
 * NativeObject, and converts between it, SearchQuery and raw bytes. Outside the module, instances
 * come only from the companion factories fromSearchQuery and fromBytes, because the constructor is
 * internal; toSearchQuery and toBytes run those paths in reverse. Every property reads its value
 * from native code through a private external function on each access, so no value is cached on
 * the Kotlin side.
 */
package ru.alneria.sdk.directory

import ru.alneria.sdk.BuildingId
import ru.alneria.sdk.DgisObjectId
import ru.alneria.sdk.Meter
import ru.alneria.sdk.NativeObject
import ru.alneria.sdk.geometry.GeoRect
import ru.alneria.sdk.geometry.Geometry
import ru.alneria.sdk.platform.Locale

/**
 * Сериализованный объект SearchQuery
 */
class PackedSearchQuery internal constructor(
        nativePtr: Long
) : NativeObject(nativePtr) {
    /**
     * Сериализация запроса в байты
     */
    external fun toBytes(): ByteArray

    /**
     * Rebuilds a SearchQuery from the packed native data, the reverse of fromSearchQuery.
     */
    external fun toSearchQuery(): SearchQuery

    /**
     * Свойства исходного запроса
     */
    val queryText: String
        get() = _queryText()

    /**
     * Each identifier-list property below returns what the packed query stores for that
     * restriction, and every read makes a new native call.
     */
    val orgIds: List<OrgId>
        get() = _orgIds()

    val rubricIds: List<RubricId>
        get() = _rubricIds()

    val objectIds: List<DgisObjectId>
        get() = _objectIds()

    val buildingIds: List<BuildingId>
        get() = _buildingIds()

    /**
     * geometryRestriction and territoryOfInterest share the Geometry type but are read by separate
     * native calls as distinct fields of the query.
     */
    val geometryRestriction: Geometry
        get() = _geometryRestriction()

    /**
     * This rectangular restriction sits beside the two arbitrary-geometry restrictions.
     */
    val areaOfInterest: GeoRect
        get() = _areaOfInterest()

    val territoryOfInterest: Geometry
        get() = _territoryOfInterest()

    val allowedResultTypes: List<ObjectType>
        get() = _allowedResultTypes()

    val pageSize: Int
        get() = _pageSize()

    val directoryFilter: DirectoryFilter
        get() = _directoryFilter()

    val sortingType: SortingType
        get() = _sortingType()

    /**
     * The radius is typed as Meter, so its unit is carried by the type.
     */
    val radius: Meter
        get() = _radius()

    val locale: Locale
        get() = _locale()

    val searchNearby: Boolean
        get() = _searchNearby()

    /**
     * Поиск по тексту
     */
    private external fun _queryText(): String

    /**
     * Поиск по орг id
     */
    private external fun _orgIds(): List<OrgId>

    /**
     * Поиск по рубрикам
     */
    private external fun _rubricIds(): List<RubricId>

    /**
     * Поиск по ключам
     */
    private external fun _objectIds(): List<DgisObjectId>

    /**
     * Поиск по зданиям
     */
    private external fun _buildingIds(): List<BuildingId>

    /**
     * Ограничение поиска геометрией
     */
    private external fun _geometryRestriction(): Geometry

    /**
     * Ограничение поиска прямоугольником
     */
    private external fun _areaOfInterest(): GeoRect

    /**
     * Ограничение поиска областью
     */
    private external fun _territoryOfInterest(): Geometry

    /**
     * Фильтр типа снипета
     */
    private external fun _allowedResultTypes(): List<ObjectType>

    /**
     * Количество записей на странице
     */
    private external fun _pageSize(): Int

    /**
     * Фильтр видимых снипетов
     */
    private external fun _directoryFilter(): DirectoryFilter

    /**
     * Правило сортировки результатов
     */
    private external fun _sortingType(): SortingType

    /**
     * Радиус
     */
    private external fun _radius(): Meter

    /**
     * Фильтр локали
     */
    private external fun _locale(): Locale

    /**
     * Искать поблизости
     */
    private external fun _searchNearby(): Boolean

    companion object {
        /**
         * Конструктор из объекта SearchQuery
         */
        @JvmStatic
        external fun fromSearchQuery(searchQuery: SearchQuery): PackedSearchQuery

        /**
         * Конструктор по байтам
         */
        @JvmStatic
        external fun fromBytes(data: ByteArray): PackedSearchQuery

    }
}
