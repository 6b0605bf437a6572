/*
 * Read-only view of a native list of height entries along a route. Size, emptiness, first, last
 * and the full list are getters without backing fields, so each read calls its private native
 * method again.
 */
package ru.alneria.sdk.routing

import ru.alneria.sdk.NativeObject

public class RouteImmersiveHeightsRouteLongAttribute constructor(nativePtr: Long) : NativeObject(nativePtr) {

    public val size: Long
        get() = _size()

    public val isEmpty: Boolean
        get() = _isEmpty()

    public val first: RouteImmersiveHeightsRouteLongEntry
        get() = _first()

    public val last: RouteImmersiveHeightsRouteLongEntry
        get() = _last()

    public val entries: List<RouteImmersiveHeightsRouteLongEntry>
        get() = _entries()

    public external fun entries(begin: RoutePoint, end: RoutePoint): List<RouteImmersiveHeightsRouteLongEntry>

    /**
     * Looks up by route point on the native side, as entries(begin, end) does for a range.
     */
    public external fun entry(point: RoutePoint): RouteImmersiveHeightsRouteLongEntry

    private external fun _size(): Long

    private external fun _isEmpty(): Boolean

    private external fun _first(): RouteImmersiveHeightsRouteLongEntry

    private external fun _last(): RouteImmersiveHeightsRouteLongEntry

    private external fun _entries(): List<RouteImmersiveHeightsRouteLongEntry>

    public companion object
}
