/*
 * An opaque native-backed query, produced by the category query builders' build methods.
 */
package ru.alneria.sdk.directory

import ru.alneria.sdk.NativeObject

class CategoryQuery(nativePtr: Long) : NativeObject(nativePtr) {

    companion object

}
