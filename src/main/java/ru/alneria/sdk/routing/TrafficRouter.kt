/*
 * Runs route searches in native routing code and returns the results as Futures that complete
 * either with the routes or with an error. The public constructor creates the native router from a
 * Context and a RouterType, HYBRID unless another is given. The returned pointer becomes the
 * NativeObject handle that every later call uses. Searches can start from explicit points and
 * options, from a raw request payload sent to a given endpoint, from a shared route id, or from
 * lists of brief search points.
 */
package ru.alneria.sdk.routing

import ru.alneria.sdk.Context
import ru.alneria.sdk.Future
import ru.alneria.sdk.NativeObject

/**
 * Class for search routes.
 * Take into account traffic situation.
 * The DataSdk must be initialized before
 * interacting with this class (see DataSdk#initialize(Context)).
 */
class TrafficRouter internal constructor(nativePtr: Long) : NativeObject(nativePtr) {
    /**
     * Construct class.
     * @param context Sdk context.
     * @param routerType Router type.
     */
    constructor(context: Context, routerType: RouterType = RouterType.HYBRID) : this(
        _constructor(context, routerType),
    )

    /**
     * Ability to fetch route via [SharedRouteEndpoint] Id.
     * @returns Future with shared route data if operation was
     * successful. The future completes with error otherwise.
     * @see Result.Ok
     * @see Result.Error
     * @param requestId String id of request to perform.
     */
    external fun fetchSharedRoute(requestId: String): Future<SharedRouteData>

    /**
     * Get list of valid traffic routes between given points.
     * @returns Future with list of routes if operation was
     * successful. The future completes with error otherwise.
     * @see Result.Ok
     * @see Result.Error
     * @param startPoint Surface point to start the route. SitePoint or FloorPoint
     * @param finishPoint Surface point to finish the route. SitePoint or FloorPoint
     * @param routeSearchOptions Route search target.
     * @param intermediatePoints
     * Array of surface Points to pass the route through. SitePoint or FloorPoint
     */
    external fun findRoute(
        startPoint: RouteSearchPoint,
        finishPoint: RouteSearchPoint,
        routeSearchOptions: RouteSearchOptions,
        intermediatePoints: List<RouteSearchPoint> = listOf(),
    ): Future<List<TrafficRoute>>

    /**
     * Get list of valid traffic routes by use payload from search.
     * @returns Future with list of routes if operation was
     * successful. The future completes with error otherwise.
     * @see Result.Ok
     * @see Result.Error
     * @param request Payload data from search SDK.
     * @param serverEndpoint HTTP Api routing endpoint specified with GetEndpoint(EndpointProvider::Routing)
     */
    external fun requestRoute(
        request: ByteArray,
        serverEndpoint: String,
    ): Future<List<TrafficRoute>>

    /**
     * Get list of brief route info.
     * @returns Future with list of brief routes if operation was
     * successful. The future completes with error otherwise.
     * @see Result.Ok
     * @see Result.Error
     * @param searchPoints Preset of search points for service request.
     * @param routeSearchOptions Route search target.
     */
    external fun findBriefRouteInfos(
        searchPoints: List<BriefRouteInfoSearchPoints>,
        routeSearchOptions: RouteSearchOptions,
    ): Future<List<BriefRouteInfo>>

    /**
     * List of truck pass zone passes.
     */
    val truckPassZonePasses: Future<List<TruckPassZonePass>>
        get() = _truckPassZonePasses()

    /**
     * The truckPassZonePasses getter calls this on every read and stores nothing, so each read
     * gets whatever Future the native call returns.
     */
    private external fun _truckPassZonePasses(): Future<List<TruckPassZonePass>>

    companion object {
        // @JvmStatic makes _constructor a static native method. It can therefore run before any
        // instance exists, which the secondary constructor needs because it passes the returned
        // pointer to this(...).
        @JvmStatic
        private external fun _constructor(
            context: Context,
            routerType: RouterType,
        ): Long
    }
}
