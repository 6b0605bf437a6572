/*
 * Built search and suggest queries, held by the native engine; the builders make them and
 * SearchManager and PackedSearchQuery read them.
 */
package ru.alneria.sdk.directory

import ru.alneria.sdk.NativeObject

class SearchQuery internal constructor(nativePtr: Long) : NativeObject(nativePtr)

class SuggestQuery internal constructor(nativePtr: Long) : NativeObject(nativePtr)
