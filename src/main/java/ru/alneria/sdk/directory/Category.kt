/*
 * Exposes one directory category held by a native object. Every property is a getter that calls
 * its private external accessor, so each read crosses into native code and nothing is stored on
 * the Kotlin side.
 */
package ru.alneria.sdk.directory

import ru.alneria.sdk.NativeObject

class Category(nativePtr: Long) : NativeObject(nativePtr) {
    val id: RubricId
        get() = _id()

    val type: CategoryType
        get() = _type()

    val name: String
        get() = _name()

    val alias: String
        get() = _alias()

    val title: String
        get() = _title()

    val caption: String
        get() = _caption()

    val seoName: String
        get() = _seoName()

    val keyword: String
        get() = _keyword()

    val tag: String
        get() = _tag()

    val iconUrl: String
        get() = _iconUrl()

    val suggestIcon: String
        get() = _suggestIcon()

    /**
     * Holds the same RubricId type as id, which links this category to its parent category.
     */
    val parentId: RubricId
        get() = _parentId()

    val branchCount: Long
        get() = _branchCount()

    val orgCount: Long
        get() = _orgCount()

    val geoCount: Long
        get() = _geoCount()

    val isReviewableOnFlamp: Boolean
        get() = _isReviewableOnFlamp()

    /**
     * Each read calls _children again rather than returning a stored list, so code that walks the
     * tree and rereads this repeats the native call.
     */
    val children: List<Category>
        get() = _children()

    /**
     * These private accessors back the properties above, and the native side binds to them by
     * name, so renaming any of them breaks the property that uses it.
     */
    private external fun _id(): RubricId

    private external fun _type(): CategoryType

    private external fun _name(): String

    private external fun _alias(): String

    private external fun _title(): String

    private external fun _caption(): String

    private external fun _seoName(): String

    private external fun _keyword(): String

    private external fun _tag(): String

    private external fun _iconUrl(): String

    private external fun _suggestIcon(): String

    private external fun _parentId(): RubricId

    private external fun _branchCount(): Long

    private external fun _orgCount(): Long

    private external fun _geoCount(): Long

    private external fun _isReviewableOnFlamp(): Boolean

    private external fun _children(): List<Category>

    companion object
}
