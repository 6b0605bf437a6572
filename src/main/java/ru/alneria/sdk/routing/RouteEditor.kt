/*
 * Wraps a native route editor: the secondary constructor gets a handle from _constructor and hands
 * it to NativeObject. Parameters go in through setRouteParams and the built routes are read back
 * through routesInfo or its channel. The active route is set with setActiveRouteIndex and read
 * through activeRouteIndex or its channel.
 */
package ru.alneria.sdk.routing

import ru.alneria.sdk.Context
import ru.alneria.sdk.NativeObject
import ru.alneria.sdk.StatefulChannel

/**
 * Class for changing route parameters.
 */
public class RouteEditor constructor(nativePtr: Long) : NativeObject(nativePtr) {

    /**
     * Creates route editor object.
     *
     * @param context SDK context
     * @param trafficRouter router
     */
    public constructor(context: Context, trafficRouter: TrafficRouter? = null): this(_constructor(context = context, trafficRouter = trafficRouter))

    /**
     * No backing field, so every read calls the native _routesInfoChannel again.
     */
    public val routesInfoChannel: StatefulChannel<RouteEditorRoutesInfo>
        get() = _routesInfoChannel()

    /**
     * Info with set route params.
     */
    public val routesInfo: RouteEditorRoutesInfo
        get() = _routesInfo()

    /**
     * Like routesInfoChannel, each read makes a fresh native call.
     */
    public val activeRouteIndexChannel: StatefulChannel<RouteIndex>
        get() = _activeRouteIndexChannel()

    /**
     * Active route index.
     */
    public val activeRouteIndex: RouteIndex
        get() = _activeRouteIndex()

    public external fun setRouteParams(routeParams: RouteEditorRouteParams): Unit

    public external fun setActiveRouteIndex(index: RouteIndex): Unit

    private external fun _routesInfo(): RouteEditorRoutesInfo

    private external fun _routesInfoChannel(): StatefulChannel<RouteEditorRoutesInfo>

    private external fun _activeRouteIndex(): RouteIndex

    private external fun _activeRouteIndexChannel(): StatefulChannel<RouteIndex>

    public companion object {
        // JvmStatic makes this a static native method; it returns the handle that the primary
        // constructor takes, and trafficRouter may be null.
        @JvmStatic
        @Suppress("FunctionName")
        private external fun _constructor(context: Context, trafficRouter: TrafficRouter?): Long
    }
}
