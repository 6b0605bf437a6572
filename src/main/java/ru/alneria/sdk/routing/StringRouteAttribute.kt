/*
 * Exposes string values for the sections of a route, held in native memory and reached through the
 * pointer kept by NativeObject. Each property getter calls its private native function on every
 * read, so nothing is cached, and every read of entries builds a new list. entries(begin, end)
 * narrows the list to a range of route points. The two find methods return the nearest entry
 * behind or ahead of a point, or null when there is none.
 */
package ru.alneria.sdk.routing

import ru.alneria.sdk.NativeObject

/**
 * Route attribute.
 * Stores attribute values for route sections. Can be empty.
 */
class StringRouteAttribute internal constructor(nativePtr: Long) : NativeObject(nativePtr) {
    /** Route entries count. */
    val size: Long get() = _size()

    /** Is AttributeEntries empty. */
    val isEmpty: Boolean get() = _isEmpty()

    /** FirstEntry value. */
    val first: StringRouteEntry get() = _first()

    /** LastEntry value. */
    val last: StringRouteEntry get() = _last()

    /** Get list of entries. */
    val entries: List<StringRouteEntry> get() = _entries()

    private external fun _size(): Long

    private external fun _isEmpty(): Boolean

    /**
     * Declared non-null, so check isEmpty before reading first or last.
     */
    private external fun _first(): StringRouteEntry

    private external fun _last(): StringRouteEntry

    private external fun _entries(): List<StringRouteEntry>

    /**
     * Get list of route attribute entries, restricting result by optional start and end points.
     * @param begin Optional value of start point for route sections retrieval.
     * @param end Optional value of end point for route sections retrieval.
     */
    external fun entries(
        begin: RoutePoint?,
        end: RoutePoint?,
    ): List<StringRouteEntry>

    /**
     * Get preceding route attribute entry for the specified point.
     * Could be null or correspond to point before passed one.
     * @param point Start point
     */
    external fun findNearBackward(point: RoutePoint): StringRouteEntry?

    /**
     * Get subsequent route attribute entry for the specified point.
     * Could be null or correspond to point after passed one.
     * @param point Start point
     */
    external fun findNearForward(point: RoutePoint): StringRouteEntry?

    companion object
}
