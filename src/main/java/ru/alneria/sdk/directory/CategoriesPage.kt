/*
 * Wraps one native page of categories. items reads its list from native code, and the fetch
 * methods return Futures for the neighbouring pages.
 */
package ru.alneria.sdk.directory

import ru.alneria.sdk.Future
import ru.alneria.sdk.NativeObject

class CategoriesPage(nativePtr: Long) : NativeObject(nativePtr) {
    val items: List<Category>
        get() = _items()

    private external fun _items(): List<Category>

    external fun fetchNextPage(): Future<CategoriesPage>

    external fun fetchPrevPage(): Future<CategoriesPage>

    companion object
}
