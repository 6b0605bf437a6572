/*
 * Builds a CategoryQuery that searches categories by the constructor's text, which native code
 * turns into a handle. Chained setters refine locale, geo context and page size before build.
 */
package ru.alneria.sdk.directory

import ru.alneria.sdk.NativeObject
import ru.alneria.sdk.platform.Locale

class CategorySearchQueryBuilder(nativePtr: Long) : NativeObject(nativePtr) {
    constructor(queryText: String) : this(
        _constructor(
            queryText
        )
    )

    companion object {
        @JvmStatic
        private external fun _constructor(queryText: String): Long

    }

    external fun setLocale(locale: Locale): CategorySearchQueryBuilder

    external fun setGeoContext(geoContext: CategoryGeoContext): CategorySearchQueryBuilder

    external fun setPageSize(pageSize: Int): CategorySearchQueryBuilder

    external fun build(): CategoryQuery

}
