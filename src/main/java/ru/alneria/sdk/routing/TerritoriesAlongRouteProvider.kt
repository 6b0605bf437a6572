/*
 * Wraps a native object that lists the territories along a given Route, delivering them through a
 * Future. The public constructor hands the Context to the native _constructor, whose returned
 * pointer becomes the NativeObject handle.
 */
package ru.alneria.sdk.routing

import ru.alneria.sdk.Context
import ru.alneria.sdk.Future
import ru.alneria.sdk.NativeObject
import ru.alneria.sdk.update.Territory

/**
 * Class for identifying downloaded territories along a route.
 * The DataSdk
 * must be initialized before interacting with this class.
 */
class TerritoriesAlongRouteProvider internal constructor(nativePtr: Long) : NativeObject(nativePtr) {
    /**
     * Creates instance
     * @param context Context.
     */
    constructor(context: Context) : this(_constructor(context))

    /**
     * Get territories along route.
     * @param route Route.
     * @returns The list of unique territories for all legs of the route.
     */
    external fun getTerritories(route: Route): Future<List<Territory>>

    companion object {
        @JvmStatic
        private external fun _constructor(context: Context): Long
    }
}
