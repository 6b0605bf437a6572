/*
 * Native route attribute sets that Route and the route map object hand out, and the entries they
 * hold. Each wraps a native handle; the members are the ones the SDK reads.
 */
package ru.alneria.sdk.routing

import ru.alneria.sdk.Duration
import ru.alneria.sdk.NativeObject
import ru.alneria.sdk.coordinates.GeoPoint
import ru.alneria.sdk.road_events.RoadEvent

/** Точки маршрута с координатами. */
public class GeoPointRouteAttribute(nativePtr: Long) : NativeObject(nativePtr) {
    /** Протяжённость маршрута по этим точкам. */
    public val length: RouteDistance
        get() = _length()

    /**
     * The length getter above calls this on every read, so each access asks the native side again
     * rather than reading a stored value.
     */
    private external fun _length(): RouteDistance
}

/** Продолжительность прохождения отрезков маршрута. */
public class MillisecondsRouteAttribute(nativePtr: Long) : NativeObject(nativePtr) {
    /** Продолжительность пути от точки [point] до конца маршрута. */
    public external fun calculateDuration(point: RoutePoint): Duration
}

/** Трансферы общественного транспорта по отрезкам маршрута. */
public class PublicTransportTransferRouteLongAttribute(nativePtr: Long) : NativeObject(nativePtr) {
    /**
     * Each entry is a span of the route: it starts at its point and runs for its length, with the
     * transfer that covers that span.
     */
    public val entries: List<PublicTransportTransferRouteLongEntry>
        get() = _entries()

    /**
     * Each read of entries calls this again, so a caller that walks the list several times should
     * keep one reference to it.
     */
    private external fun _entries(): List<PublicTransportTransferRouteLongEntry>
}

/**
 * Each of these classes only holds a native handle and exposes no members here; the SDK can hand
 * them on but cannot read them.
 */
public class BoolRouteLongAttribute(nativePtr: Long) : NativeObject(nativePtr)
public class CameraRouteAttribute(nativePtr: Long) : NativeObject(nativePtr)
public class DoubleRouteAttribute(nativePtr: Long) : NativeObject(nativePtr)
public class FloatRouteLongAttribute(nativePtr: Long) : NativeObject(nativePtr)
public class InstructionRouteAttribute(nativePtr: Long) : NativeObject(nativePtr)
public class LaneSignRouteLongAttribute(nativePtr: Long) : NativeObject(nativePtr)
public class ObstacleInfoRouteAttribute(nativePtr: Long) : NativeObject(nativePtr)
public class RoadEventMapObjectRouteAttribute(nativePtr: Long) : NativeObject(nativePtr)
public class RoadRuleRouteLongAttribute(nativePtr: Long) : NativeObject(nativePtr)
public class RoadSubtypeRouteLongAttribute(nativePtr: Long) : NativeObject(nativePtr)
public class RoadSurfaceRouteLongAttribute(nativePtr: Long) : NativeObject(nativePtr)
public class RoadTypeRouteLongAttribute(nativePtr: Long) : NativeObject(nativePtr)
public class RouteExitSignRouteAttribute(nativePtr: Long) : NativeObject(nativePtr)
public class RouteLevelInfoRouteLongAttribute(nativePtr: Long) : NativeObject(nativePtr)
public class SettlementRouteLongAttribute(nativePtr: Long) : NativeObject(nativePtr)
public class StringRouteLongAttribute(nativePtr: Long) : NativeObject(nativePtr)
public class TransportTypeRouteLongAttribute(nativePtr: Long) : NativeObject(nativePtr)
public class TruckPassZoneIdRouteLongAttribute(nativePtr: Long) : NativeObject(nativePtr)
public class VoidRouteAttribute(nativePtr: Long) : NativeObject(nativePtr)

/**
 * A point entry belongs to one spot on the route, with no length.
 */
public data class GeoPointRouteEntry(val point: RoutePoint, val value: GeoPoint)

/**
 * As with the geo point entry, the road event sits at a single route point.
 */
public data class RoadEventRouteEntry(val point: RoutePoint, val value: RoadEvent)

/**
 * A long entry covers a stretch: it ends at point plus length, so a point of 1500 mm and a length
 * of 500 mm end at RoutePoint(RouteDistance(2000)).
 */
public data class TrafficSpeedColorRouteLongEntry(val point: RoutePoint, val length: RouteDistance, val value: TrafficSpeedColor)

/**
 * The transfer applies from point up to point plus length, measured in millimetres from the route
 * start.
 */
public data class PublicTransportTransferRouteLongEntry(val point: RoutePoint, val length: RouteDistance, val value: PublicTransportTransfer)
