/*
 * Gives access to one found route, its traffic and its toll payment info, each fetched from native
 * memory on every property read. fromNavigationState builds an instance from a packed navigation
 * state instead.
 */
package ru.alneria.sdk.routing

import ru.alneria.sdk.Context
import ru.alneria.sdk.NativeObject
import ru.alneria.sdk.navigation.PackedNavigationState

/**
 * Information about traffic route.
 * @see TrafficRouter
 * @property route Main route information.
 * @property traffic Traffic situation.
 * @property routeTollPaymentInfos Route toll payment information.
 */
class TrafficRoute internal constructor(nativePtr: Long) : NativeObject(nativePtr) {
    /** Main route information. */
    val route: Route get() = _route()

    /** Traffic situation. */
    val traffic: Traffic get() = _traffic()

    /** Route toll payment information. */
    val routeTollPaymentInfos: List<RouteTollPaymentInfo> get() = _routeTollPaymentInfos()

    private external fun _route(): Route

    private external fun _traffic(): Traffic

    private external fun _routeTollPaymentInfos(): List<RouteTollPaymentInfo>

    companion object {
        // Static factory that needs a Context alongside the packed state to create the native
        // route.
        @JvmStatic
        external fun fromNavigationState(
            navigationState: PackedNavigationState,
            context: Context,
        ): TrafficRoute
    }
}
