/*
 * Builds a CategoryQuery that lists categories. The no-argument constructor asks native code for a
 * handle, which the primary constructor wraps, and optional chained setters adjust the query
 * before build returns it.
 */
package ru.alneria.sdk.directory

import ru.alneria.sdk.NativeObject
import ru.alneria.sdk.platform.Locale

class CategoryListQueryBuilder(nativePtr: Long) : NativeObject(nativePtr) {
    constructor() : this(
        _constructor(

        )
    )

    companion object {
        @JvmStatic
        private external fun _constructor(): Long

    }

    external fun setLocale(locale: Locale): CategoryListQueryBuilder

    external fun setGeoContext(geoContext: CategoryGeoContext): CategoryListQueryBuilder

    external fun setParentId(parentId: RubricId?): CategoryListQueryBuilder

    external fun setPageSize(pageSize: Int): CategoryListQueryBuilder

    external fun setSortType(sortType: CategorySortType): CategoryListQueryBuilder

    external fun build(): CategoryQuery

}
