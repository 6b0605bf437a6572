/*
 * Wraps a native route map object, a route drawn on the map together with its display flags,
 * callouts, passed distance and road event objects. The secondary constructor sends its arguments
 * to the static native _constructor and feeds the returned Long into the primary constructor,
 * which hands it to MapObject. Every public property is a thin getter or setter over a private
 * external function, so the Kotlin class keeps no state of its own. Most values come in pairs: a
 * plain property for the current value and a StatefulChannel property for the same value, and both
 * are read from native code on each access.
 */
package ru.alneria.sdk.map

import java.util.EnumSet
import kotlin.jvm.JvmStatic
import ru.alneria.sdk.StatefulChannel
import ru.alneria.sdk.routing.RoadEventMapObjectRouteAttribute
import ru.alneria.sdk.routing.RouteDistance
import ru.alneria.sdk.routing.RouteIndex
import ru.alneria.sdk.routing.TrafficRoute

/**
 * Маршрут.
 *
 * Предназначен для отображения пути и отображения процесса движения по пути.
 * Кроме того, пользователь может управлять стилем отображаемого маршрута
 * и настраивать отображение вспомогательных элементов (маркеры, надписи и т.д.).
 */
public class RouteMapObject(nativePtr: Long) : MapObject(nativePtr) {
    /**
     * Flag sets left unset stay null and reach _constructor as null, while the label mode defaults
     * to ABSOLUTE_VALUES rather than null. The native call runs while the delegating this(...)
     * call is built, before MapObject initialises, so the handle exists by the time the base class
     * receives it.
     */
    public constructor(
        trafficRoute: TrafficRoute,
        isActive: Boolean,
        index: RouteIndex,
        displayFlags: EnumSet<RouteMapObjectDisplayFlag>? = null,
        calloutLabelFlags: EnumSet<RouteMapObjectCalloutLabelFlag>? = null,
        calloutLabelDisplayMode: RouteMapObjectCalloutLabelDisplayMode =
            RouteMapObjectCalloutLabelDisplayMode.ABSOLUTE_VALUES,
        permanentDisplayFlags: EnumSet<RouteMapObjectPermanentDisplayFlag>? = null,
    ) : this(_constructor(
        trafficRoute,
        isActive,
        index,
        displayFlags,
        calloutLabelFlags,
        calloutLabelDisplayMode,
        permanentDisplayFlags,
    )
    )

    /**
     * Канал для получения обновлений набора активных флагов отображения.
     */
    public val displayFlagsChannel: StatefulChannel<EnumSet<RouteMapObjectDisplayFlag>>
        get() = _displayFlagsChannel()

    /**
     * Набор активных флагов отображения.
     */
    public var displayFlags: EnumSet<RouteMapObjectDisplayFlag>
        get() = _displayFlags()
        set(value) = _setDisplayFlags(value)

    /**
     * Канал для получения обновлений постоянно активных флагов отображения.
     */
    public val permanentDisplayFlagsChannel: StatefulChannel<EnumSet<RouteMapObjectPermanentDisplayFlag>>
        get() = _permanentDisplayFlagsChannel()

    /**
     * Постоянно активные флаги отображения.
     */
    public var permanentDisplayFlags: EnumSet<RouteMapObjectPermanentDisplayFlag>
        get() = _permanentDisplayFlags()
        set(value) = _setPermanentDisplayFlags(value)


    /**
     * Канал получения флага, является ли маршрут активным.
     */
    public val isActiveChannel: StatefulChannel<Boolean>
        get() = _isActiveChannel()
    /**
     * Активен ли маршрут.
     */
    public var isActive: Boolean
        get() = _isActive()
        set(value) = _setActive(value)

    /**
     * Маршрут.
     */
    public val route: TrafficRoute
        get() = _route()

    /**
     * Положение маршрута в списке маршрутов.
     */
    public val routeIndex: RouteIndex
        get() = _routeIndex()

    /**
     * Канал для получения пройденного расстояния.
     */
    public val passedDistanceChannel: StatefulChannel<RouteDistance>
        get() = _passedDistanceChannel()

    /**
     * Пройденное расстояние.
     */
    public var passedDistance: RouteDistance
        get() = _passedDistance()
        set(value) = _setPassedDistance(value)

    /**
     * Канал визуализации пройденного расстояния.
     */
    public val passedDistanceVisualizationChannel: StatefulChannel<RouteMapObjectPassedDistanceVisualization>
        get() = _passedDistanceVisualizationChannel()

    /**
     * Визуализация пройденного расстояния.
     */
    public var passedDistanceVisualization: RouteMapObjectPassedDistanceVisualization
        get() = _passedDistanceVisualization()
        set(value) = _setPassedDistanceVisualization(value)

    /**
     * Канал для получения позиций выносок маршрута на карте.
     */
    public val calloutPositionChannel: StatefulChannel<List<CalloutMapPosition>>
        get() = _calloutPositionChannel()

    /**
     * Позиции выносок маршрута на карте.
     */
    public val calloutPosition: List<CalloutMapPosition>
        get() = _calloutPosition()

    /**
     * Канал для получения флагов надписей выносок.
     */
    public val calloutLabelFlagsChannel: StatefulChannel<EnumSet<RouteMapObjectCalloutLabelFlag>>
        get() = _calloutLabelFlagsChannel()

    /**
     * Флаги надписей выносок.
     */
    public var calloutLabelFlags: EnumSet<RouteMapObjectCalloutLabelFlag>
        get() = _calloutLabelFlags()
        set(value) = _setCalloutLabelFlags(value)


    /**
     * Канал для получения режима отображения надписи. По умолчанию абсолютные значения.
     */
    public val calloutLabelDisplayModeChannel: StatefulChannel<RouteMapObjectCalloutLabelDisplayMode>
        get() = _calloutLabelDisplayModeChannel()

    /**
     * Режим отображения надписи. По умолчанию абсолютные значения.
     */
    public var calloutLabelDisplayMode: RouteMapObjectCalloutLabelDisplayMode
        get() = _calloutLabelDisplayMode()
        set(value) = _setCalloutLabelDisplayMode(value)

    /* ## Обджекты. ## */

    /**
     * Канал для получения обновлений обджектов на маршруте.
     */
    public val roadEventObjectsChannel: StatefulChannel<RoadEventMapObjectRouteAttribute>
        get() = _roadEventObjectsChannel()

    /**
     * Обджекты на маршруте.
     */
    public val roadEventObjects: RoadEventMapObjectRouteAttribute
        get() = _roadEventObjects()

    /**
     * Each private external function is bound through JNI to native code and called on this
     * instance. The public properties above declare no backing fields, so every property read or
     * write is exactly one such call and nothing is cached on the Kotlin side.
     */
    private external fun _calloutLabelDisplayMode(): RouteMapObjectCalloutLabelDisplayMode

    /**
     * Channel getters such as this one are never stored in a field: calloutLabelDisplayModeChannel
     * calls this function on every read, so whether two reads return the same channel object
     * depends only on native code.
     */
    private external fun _calloutLabelDisplayModeChannel(): StatefulChannel<RouteMapObjectCalloutLabelDisplayMode>

    private external fun _calloutLabelFlags(): EnumSet<RouteMapObjectCalloutLabelFlag>

    private external fun _calloutLabelFlagsChannel(): StatefulChannel<EnumSet<RouteMapObjectCalloutLabelFlag>>

    /**
     * Callout positions have only a getter and a channel and no setter, so Kotlin callers can
     * observe them but cannot place them.
     */
    private external fun _calloutPosition(): List<CalloutMapPosition>

    private external fun _calloutPositionChannel(): StatefulChannel<List<CalloutMapPosition>>

    private external fun _displayFlags(): EnumSet<RouteMapObjectDisplayFlag>

    private external fun _displayFlagsChannel(): StatefulChannel<EnumSet<RouteMapObjectDisplayFlag>>

    /**
     * The property is named isActive, but its setter maps to _setActive, so there is no matching
     * _setIsActive.
     */
    private external fun _isActive(): Boolean

    private external fun _isActiveChannel(): StatefulChannel<Boolean>

    private external fun _passedDistance(): RouteDistance

    private external fun _passedDistanceChannel(): StatefulChannel<RouteDistance>

    private external fun _passedDistanceVisualization(): RouteMapObjectPassedDistanceVisualization

    private external fun _passedDistanceVisualizationChannel(): StatefulChannel<RouteMapObjectPassedDistanceVisualization>

    /**
     * displayFlags and permanentDisplayFlags are separate sets with separate enum types, each with
     * its own getter, setter and channel. Writing one property calls only its own setter.
     */
    private external fun _permanentDisplayFlags(): EnumSet<RouteMapObjectPermanentDisplayFlag>

    private external fun _permanentDisplayFlagsChannel(): StatefulChannel<EnumSet<RouteMapObjectPermanentDisplayFlag>>

    /**
     * roadEventObjects, route and routeIndex have no setter functions, so they are read-only from
     * Kotlin.
     */
    private external fun _roadEventObjects(): RoadEventMapObjectRouteAttribute

    private external fun _roadEventObjectsChannel(): StatefulChannel<RoadEventMapObjectRouteAttribute>

    private external fun _route(): TrafficRoute

    private external fun _routeIndex(): RouteIndex

    private external fun _setActive(active: Boolean)

    private external fun _setCalloutLabelDisplayMode(mode: RouteMapObjectCalloutLabelDisplayMode)

    /**
     * Setters take a whole EnumSet, so adding one flag means reading the set, changing it and
     * assigning it back. Changing a returned set on its own calls no setter, and the property
     * setter passes the value straight through without checks.
     */
    private external fun _setCalloutLabelFlags(flags: EnumSet<RouteMapObjectCalloutLabelFlag>)

    private external fun _setDisplayFlags(flags: EnumSet<RouteMapObjectDisplayFlag>)

    private external fun _setPassedDistance(distance: RouteDistance)

    private external fun _setPassedDistanceVisualization(visualization: RouteMapObjectPassedDistanceVisualization)

    private external fun _setPermanentDisplayFlags(flags: EnumSet<RouteMapObjectPermanentDisplayFlag>)

    // region native static
    companion object {
        // @JvmStatic makes this a static method of RouteMapObject itself, so the native side binds
        // it as a static JNI function. It returns the Long handle that the secondary constructor
        // passes to the primary one.
        @JvmStatic
        private external fun _constructor(
            trafficRoute: TrafficRoute,
            isActive: Boolean,
            index: RouteIndex,
            displayFlags: EnumSet<RouteMapObjectDisplayFlag>?,
            calloutLabelFlags: EnumSet<RouteMapObjectCalloutLabelFlag>?,
            calloutLabelDisplayMode: RouteMapObjectCalloutLabelDisplayMode,
            permanentDisplayFlags: EnumSet<RouteMapObjectPermanentDisplayFlag>?,
        ): Long
    }
    // endregion
}
