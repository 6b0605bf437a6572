/*
 * A map territory: an installable package whose area the TerritoryManager looks up by point or
 * rectangle.
 */
package ru.alneria.sdk.update

/**
 * Зона действия карты.
 */
class Territory(nativePtr: Long) : Package(nativePtr)
