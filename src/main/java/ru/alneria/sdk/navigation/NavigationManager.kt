/*
 * Drives turn-by-turn navigation from Kotlin by forwarding every call to a native manager held by
 * pointer. Construction hands the context and an optional router to native code, which returns the
 * pointer the base class keeps. Each property getter calls its private native counterpart on every
 * read, so the components and settings it hands out come from the native side rather than from
 * Kotlin fields. start, startSimulation and stop are native calls on the same object, so the
 * components read through the getters share its native state.
 */
package ru.alneria.sdk.navigation

import ru.alneria.sdk.Context
import ru.alneria.sdk.NativeObject
import ru.alneria.sdk.map.RouteSourceSettings
import ru.alneria.sdk.routing.TrafficRoute
import ru.alneria.sdk.routing.TrafficRouter

class NavigationManager : NativeObject {
    /**
     * Wraps an already created native manager; the public constructor also ends here once native
     * construction has returned the pointer.
     */
    constructor(nativePtr: Long) : super(nativePtr)

    /**
     * A null trafficRouter is passed to native code unchanged; Kotlin supplies no router of its
     * own.
     */
    constructor(platformContext: Context, trafficRouter: TrafficRouter? = null) : this(_constructor(platformContext, trafficRouter))

    /**
     * None of these properties has a backing field: every read calls the matching private native
     * function, so two reads are two JNI calls. uiModel returns the Model type that the
     * MiniMapControlModel constructor takes.
     */
    val uiModel: Model
        get() = _uiModel()

    val indoorDetector: IndoorDetector
        get() = _indoorDetector()

    val mapFollowController: NavigationFollowController
        get() = _mapFollowController()

    val mapLocationController: MapLocationController
        get() = _mapLocationController()

    val mapManager: MapManager
        get() = _mapManager()

    val zoomFollowSettings: ZoomFollowSettings
        get() = _zoomFollowSettings()

    val routeMapSettings: RouteMapSettings
        get() = _routeMapSettings()

    /**
     * routeSourceSettings is the one component typed from the map package,
     * ru.alneria.sdk.map.RouteSourceSettings, rather than from navigation.
     */
    val routeSourceSettings: RouteSourceSettings
        get() = _routeSourceSettings()

    val routeMapObjectsProvider: RouteMapObjectsProvider
        get() = _routeMapObjectsProvider()

    val simulationSettings: SimulationSettings
        get() = _simulationSettings()

    val voiceSelector: VoiceSelector
        get() = _voiceSelector()

    val exceedSpeedLimitSettings: ExceedSpeedLimitSettings
        get() = _exceedSpeedLimitSettings()

    val dynamicRouteInfoSettings: DynamicRouteInfoSettings
        get() = _dynamicRouteInfoSettings()

    val soundNotificationSettings: SoundNotificationSettings
        get() = _soundNotificationSettings()

    val freeRoamSettings: FreeRoamSettings
        get() = _freeRoamSettings()

    val alternativeRoutesProviderSettings: AlternativeRoutesProviderSettings
        get() = _alternativeRoutesProviderSettings()

    val alternativeRouteSelector: AlternativeRouteSelector
        get() = _alternativeRouteSelector()

    val trafficJamDetector: TrafficJamDetector
        get() = _trafficJamDetector()

    val myLocationMapObjectSourceProvider: MyLocationMapObjectSourceProvider
        get() = _myLocationMapObjectSourceProvider()

    val routeRebuilder: RouteRebuilder
        get() = _routeRebuilder()

    val freeRoamSelector: FreeRoamSelector
        get() = _freeRoamSelector()

    val dataPrefetcher: DataPrefetcher
        get() = _dataPrefetcher()

    val finishDetector: FinishDetector
        get() = _finishDetector()

    val tripHighlightsCollector: TripHighlightsCollector
        get() = _tripHighlightsCollector()

    /**
     * Private native accessors behind the properties above, listed alphabetically; each JNI
     * binding depends on its name and signature, so renaming or retyping one breaks native linkage
     * when it is called.
     */
    private external fun _alternativeRouteSelector(): AlternativeRouteSelector

    private external fun _alternativeRoutesProviderSettings(): AlternativeRoutesProviderSettings

    private external fun _dataPrefetcher(): DataPrefetcher

    private external fun _dynamicRouteInfoSettings(): DynamicRouteInfoSettings

    private external fun _exceedSpeedLimitSettings(): ExceedSpeedLimitSettings

    private external fun _finishDetector(): FinishDetector

    private external fun _freeRoamSelector(): FreeRoamSelector

    private external fun _freeRoamSettings(): FreeRoamSettings

    private external fun _indoorDetector(): IndoorDetector

    private external fun _mapFollowController(): NavigationFollowController

    private external fun _mapLocationController(): MapLocationController

    private external fun _mapManager(): MapManager

    private external fun _myLocationMapObjectSourceProvider(): MyLocationMapObjectSourceProvider

    private external fun _routeMapObjectsProvider(): RouteMapObjectsProvider

    private external fun _routeMapSettings(): RouteMapSettings

    private external fun _routeRebuilder(): RouteRebuilder

    private external fun _routeSourceSettings(): RouteSourceSettings

    private external fun _simulationSettings(): SimulationSettings

    private external fun _soundNotificationSettings(): SoundNotificationSettings

    private external fun _trafficJamDetector(): TrafficJamDetector

    private external fun _tripHighlightsCollector(): TripHighlightsCollector

    private external fun _uiModel(): Model

    private external fun _voiceSelector(): VoiceSelector

    private external fun _zoomFollowSettings(): ZoomFollowSettings

    /**
     * Запускает навигацию.
     */
    external fun start()

    /**
     * Запускает навигацию.
     */
    external fun start(
        routeBuildOptions: RouteBuildOptions,
        trafficRoute: TrafficRoute? = null
    )


    /**
     * Запускает навигацию в режиме симуляции.
     */
    external fun startSimulation(
        routeBuildOptions: RouteBuildOptions,
        trafficRoute: TrafficRoute?
    )

    /**
     * Останавливает навигацию.
     */
    external fun stop()

    /**
     * Static factory used by the public constructor; it must be static because it runs before the
     * instance and its pointer exist.
     */
    companion object {
        @JvmStatic private external fun _constructor(platformContext: Context, trafficRouter: TrafficRouter?): Long
    }
}
