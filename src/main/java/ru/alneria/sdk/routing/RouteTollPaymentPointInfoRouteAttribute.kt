/*
 * Wraps a native handle to a collection of toll payment point entries, each tied to a route point.
 * Every property and query calls native code, so no values are cached on the Kotlin side.
 */
package ru.alneria.sdk.routing

import ru.alneria.sdk.NativeObject

class RouteTollPaymentPointInfoRouteAttribute internal constructor(nativePtr: Long) : NativeObject(nativePtr) {
    val size: Long
        get() {
            return _size()
        }

    val isEmpty: Boolean
        get() {
            return _isEmpty()
        }

    val first: RouteTollPaymentPointInfoRouteEntry
        get() {
            return _first()
        }

    val last: RouteTollPaymentPointInfoRouteEntry
        get() {
            return _last()
        }

    /**
     * Returns entries selected by the begin and end route points, as computed by native code.
     */
    external fun entries(begin: RoutePoint, end: RoutePoint): List<RouteTollPaymentPointInfoRouteEntry>

    external fun findNearBackward(point: RoutePoint): RouteTollPaymentPointInfoRouteEntry?

    external fun findNearForward(point: RoutePoint): RouteTollPaymentPointInfoRouteEntry?

    /**
     * Fetched again from native code on every read, so repeated access builds a new list each
     * time.
     */
    val entries: List<RouteTollPaymentPointInfoRouteEntry>
        get() {
            return _entries()
        }

    private external fun _size(): Long

    private external fun _isEmpty(): Boolean

    private external fun _first(): RouteTollPaymentPointInfoRouteEntry

    private external fun _last(): RouteTollPaymentPointInfoRouteEntry

    private external fun _entries(): List<RouteTollPaymentPointInfoRouteEntry>

    companion object
}
