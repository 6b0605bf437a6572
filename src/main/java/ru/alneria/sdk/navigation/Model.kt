/*
 * The navigation state that the navigation controls show: the route being followed, the position
 * on it and the time left to the finish, all read from the native navigator.
 */
package ru.alneria.sdk.navigation

import ru.alneria.sdk.Duration
import ru.alneria.sdk.NativeObject
import ru.alneria.sdk.StatefulChannel
import ru.alneria.sdk.routing.RoutePoint
import ru.alneria.sdk.routing.TrafficRoute

public class Model(nativePtr: Long) : NativeObject(nativePtr) {
    /** Маршрут, по которому ведётся навигация. */
    public val routeChannel: StatefulChannel<TrafficRoute>
        get() = _routeChannel()

    /** Положение на маршруте; null, пока оно не определено. */
    public val routePositionChannel: StatefulChannel<RoutePoint?>
        get() = _routePositionChannel()

    /** Оставшееся время в пути; null без маршрута. */
    public external fun getDuration(): Duration?

    private external fun _routeChannel(): StatefulChannel<TrafficRoute>

    private external fun _routePositionChannel(): StatefulChannel<RoutePoint?>
}
