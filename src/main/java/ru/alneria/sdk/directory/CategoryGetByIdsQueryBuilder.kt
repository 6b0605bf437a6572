/*
 * Builds a CategoryQuery that looks up categories by id. The constructor hands the ids to native
 * code for a handle, and chained setters adjust it before build.
 */
package ru.alneria.sdk.directory

import ru.alneria.sdk.NativeObject
import ru.alneria.sdk.platform.Locale

class CategoryGetByIdsQueryBuilder(nativePtr: Long) : NativeObject(nativePtr) {
    constructor(ids: List<RubricId>) : this(
        _constructor(
            ids
        )
    )

    companion object {
        @JvmStatic
        private external fun _constructor(ids: List<RubricId>): Long

    }

    external fun setLocale(locale: Locale): CategoryGetByIdsQueryBuilder

    external fun setGeoContext(geoContext: CategoryGeoContext): CategoryGetByIdsQueryBuilder

    external fun build(): CategoryQuery

}
