/*
 * Immutable result of building routes: the candidate routes, an optional error, the parameters
 * used and the available public transport filters. Keeping routeParams lets a result be matched to
 * the request that produced it.
 */
package ru.alneria.sdk.routing

import java.util.EnumSet

/**
 * Info about routes according to the specified parameters.
 */
public data class RouteEditorRoutesInfo(
    /**
     * The list of available routes.
     */
    public val routes: List<TrafficRoute>,
    /**
     * Building route error.
     */
    public val error: RouterErrorInfo?,
    /**
     * The route param that was used to build this list of routes.
     */
    public val routeParams: RouteEditorRouteParams,
    /**
     * Available public transport filters.
     */
    public val availablePublicTransportQuickFilters: EnumSet<PublicTransportQuickFilter>
) {

    public companion object
}
