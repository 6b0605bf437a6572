/*
 * Native parts of the navigator that NavigationManager, VoiceManager and the navigation helpers
 * hand out, and the values they pass.
 */
package ru.alneria.sdk.navigation

import ru.alneria.sdk.NativeObject
import ru.alneria.sdk.routing.RouteSearchOptions
import ru.alneria.sdk.routing.RouteSearchPoint

/** Параметры построения маршрута навигатором. */
public data class RouteBuildOptions(
    val finishPoint: RouteSearchPoint,
    val routeSearchOptions: RouteSearchOptions,
)

/**
 * Each of these classes declares no members of its own. It only passes the native pointer it is
 * built with to NativeObject, which holds the engine object that the navigator hands out.
 */
public class AlternativeRouteSelector(nativePtr: Long) : NativeObject(nativePtr)
public class DataPrefetcher(nativePtr: Long) : NativeObject(nativePtr)
public class DynamicRouteInfoSettings(nativePtr: Long) : NativeObject(nativePtr)
public class ExceedSpeedLimitSettings(nativePtr: Long) : NativeObject(nativePtr)
public class FreeRoamSelector(nativePtr: Long) : NativeObject(nativePtr)
public class FreeRoamSettings(nativePtr: Long) : NativeObject(nativePtr)
public class IndoorDetector(nativePtr: Long) : NativeObject(nativePtr)
public class MapManager(nativePtr: Long) : NativeObject(nativePtr)
public class MyLocationMapObjectSourceProvider(nativePtr: Long) : NativeObject(nativePtr)
public class NavigationFollowController(nativePtr: Long) : NativeObject(nativePtr)
public class RouteMapObjectsProvider(nativePtr: Long) : NativeObject(nativePtr)
public class RouteMapSettings(nativePtr: Long) : NativeObject(nativePtr)
public class RouteRebuilder(nativePtr: Long) : NativeObject(nativePtr)
public class SimulationSettings(nativePtr: Long) : NativeObject(nativePtr)
public class VoiceSelector(nativePtr: Long) : NativeObject(nativePtr)
public class ZoomFollowSettings(nativePtr: Long) : NativeObject(nativePtr)
public class Voice(nativePtr: Long) : NativeObject(nativePtr)

/**
 * Plain classes with no native pointer and no members. They are created with no arguments, and
 * their instances carry no data of their own.
 */
public class InstructionManeuver
public class LanesControlImage
public class PackedNavigationState
