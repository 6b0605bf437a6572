/*
 * A native pointer to an engine object of type T, as native constructors return it.
 */
package ru.alneria.sdk.map

@Suppress("unused")
typealias NativePtr<T> = Long
