/*
 * Route value types that the route, camera, lane, obstacle and brief-info models name; they carry
 * only what the SDK reads of them.
 */
package ru.alneria.sdk.routing

import ru.alneria.sdk.NativeObject

/** Дорожная обстановка на маршруте. */
public class Traffic(nativePtr: Long) : NativeObject(nativePtr) {
    /** Продолжительность прохождения маршрута с учётом пробок. */
    public val durations: MillisecondsRouteAttribute
        get() = _durations()

    private external fun _durations(): MillisecondsRouteAttribute
}

public class BicycleBriefRouteInfo
public class CarBriefRouteInfo
public class PedestrianBriefRouteInfo
public class PublicBriefRouteInfo
public class ScooterBriefRouteInfo

public class ExtraInstructionInfo
public class RouteLaneSign

public enum class RouteLaneManeuver { UNDEFINED }

public enum class RouteCameraDirection { AGAINST }

public enum class RouteCameraPurpose

public enum class Obstacle { OTHER }

public enum class ObstaclePassLimitation { UNLIMITED }

public enum class TraversalType
