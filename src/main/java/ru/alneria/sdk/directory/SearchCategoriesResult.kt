/*
 * Wraps a native category search result through a pointer and exposes the total snippet count and
 * the first page of snippets; each property read makes a new native call.
 */
package ru.alneria.sdk.directory

import ru.alneria.sdk.NativeObject

/**
 * Результат запроса сборки снипетов для категорий
 */
class SearchCategoriesResult internal constructor(
        nativePtr: Long
) : NativeObject(nativePtr) {
    public val total: Int
        get() = _total()

    public val firstPage: CategoriesPage
        get() = _firstPage()

    /**
     * Общее количество снипетов
     */
    private external fun _total(): Int

    /**
     * Первая страница снипетов
     */
    private external fun _firstPage(): CategoriesPage

    companion object
}
