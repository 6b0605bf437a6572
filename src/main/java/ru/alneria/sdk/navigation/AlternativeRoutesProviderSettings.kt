/*
 * Kotlin view of native alternative-route settings, held behind the pointer passed to
 * NativeObject. No property has a backing field: each getter and setter calls a private external
 * function. Every read and write therefore goes straight to native code, and a change made
 * elsewhere on the same native object is seen at once. Explicit JVM names keep the Java accessor
 * names fixed.
 */
package ru.alneria.sdk.navigation

import ru.alneria.sdk.Duration
import ru.alneria.sdk.NativeObject
import ru.alneria.sdk.routing.RouteDistance
import ru.alneria.sdk.routing.RouterType

/**
 * Only SDK code in this module can create it, wrapping a pointer to an existing native settings
 * object.
 */
public class AlternativeRoutesProviderSettings internal constructor(
    nativePointer: Long,
) : NativeObject(nativePointer) {
    public var alternativeRoutesEnabled: Boolean
        @JvmName("getAlternativeRoutesEnabled")
        get() = _alternativeRoutesEnabled()
        @JvmName("setAlternativeRoutesEnabled")
        set(value) {
            _setAlternativeRoutesEnabled(value)
        }
    public var betterRouteEnabled: Boolean
        @JvmName("getBetterRouteEnabled")
        get() = _betterRouteEnabled()
        @JvmName("setBetterRouteEnabled")
        set(value) {
            _setBetterRouteEnabled(value)
        }
    /**
     * Durations and the distance threshold are passed as the SDK types Duration and RouteDistance,
     * with no conversion in Kotlin.
     */
    public var routeSearchDelay: Duration
        @JvmName("getRouteSearchDelay")
        get() = _routeSearchDelay()
        @JvmName("setRouteSearchDelay")
        set(value) {
            _setRouteSearchDelay(value)
        }
    public var onAlternativeRoutesSuggestedRouteSearchDelay: Duration
        @JvmName("getOnAlternativeRoutesSuggestedRouteSearchDelay")
        get() = _onAlternativeRoutesSuggestedRouteSearchDelay()
        @JvmName("setOnAlternativeRoutesSuggestedRouteSearchDelay")
        set(value) {
            _setOnAlternativeRoutesSuggestedRouteSearchDelay(value)
        }
    /**
     * Nothing checks ranges on the Kotlin side; each value reaches native code exactly as given.
     */
    public var betterRouteTimeCostThreshold: Duration
        @JvmName("getBetterRouteTimeCostThreshold")
        get() = _betterRouteTimeCostThreshold()
        @JvmName("setBetterRouteTimeCostThreshold")
        set(value) {
            _setBetterRouteTimeCostThreshold(value)
        }
    public var betterRouteLengthThreshold: RouteDistance
        @JvmName("getBetterRouteLengthThreshold")
        get() = _betterRouteLengthThreshold()
        @JvmName("setBetterRouteLengthThreshold")
        set(value) {
            _setBetterRouteLengthThreshold(value)
        }
    public var routerType: RouterType
        @JvmName("getRouterType")
        get() = _routerType()
        @JvmName("setRouterType")
        set(value) {
            _setRouterType(value)
        }

    /**
     * These are private, so the properties above are the only entry points. The JVM resolves them
     * at first call and throws UnsatisfiedLinkError if no native implementation is bound.
     */
    private external fun _alternativeRoutesEnabled(): Boolean
    private external fun _setAlternativeRoutesEnabled(enabled: Boolean)
    private external fun _betterRouteEnabled(): Boolean
    private external fun _setBetterRouteEnabled(enabled: Boolean)
    private external fun _routeSearchDelay(): Duration
    private external fun _setRouteSearchDelay(delay: Duration)
    private external fun _onAlternativeRoutesSuggestedRouteSearchDelay(): Duration
    private external fun _setOnAlternativeRoutesSuggestedRouteSearchDelay(delay: Duration)
    private external fun _betterRouteTimeCostThreshold(): Duration
    private external fun _setBetterRouteTimeCostThreshold(threshold: Duration)
    private external fun _betterRouteLengthThreshold(): RouteDistance
    private external fun _setBetterRouteLengthThreshold(threshold: RouteDistance)
    private external fun _routerType(): RouterType
    private external fun _setRouterType(routerType: RouterType)

    /**
     * The empty companion object gives a receiver for companion extension functions, as on the
     * other SDK types.
     */
    public companion object
}
