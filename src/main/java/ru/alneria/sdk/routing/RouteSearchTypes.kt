/*
 * What a route search is asked with: the points, the router, the options of the car-like modes and
 * the editor's parameters; and the brief route info it answers with. Members are the ones the SDK
 * and its engine read.
 */
package ru.alneria.sdk.routing

import ru.alneria.sdk.Duration
import ru.alneria.sdk.coordinates.GeoPoint

/** Точка поиска маршрута. */
public data class RouteSearchPoint(val coordinates: GeoPoint)

/** Тип маршрутизатора. */
public enum class RouterType {
    HYBRID,
}

/** Тип поиска маршрута. */
public enum class RouteSearchType {
    JAM,
}

/** Настройки поиска автомобильного маршрута. */
public class CarRouteSearchOptions

/** Настройки поиска маршрута для такси. */
public class TaxiRouteSearchOptions

/** Настройки поиска маршрута для грузовика. */
public class TruckRouteSearchOptions

/** Исключённая из маршрута область. */
public class ExcludedArea

/** Пропуск в грузовую зону. */
public class TruckPassZonePass

/** Точки запроса краткой информации о маршруте. */
public data class BriefRouteInfoSearchPoints(val startPoint: RouteSearchPoint, val finishPoint: RouteSearchPoint)

/** Краткая информация о маршруте: время в пути и длина. */
public data class BriefRouteInfo(val duration: Duration, val length: RouteDistance)

/** Номер маршрута в списке маршрутов. */
public data class RouteIndex(val value: Long)

/** Параметры построения маршрутов в редакторе. */
public data class RouteEditorRouteParams(
    val startPoint: RouteSearchPoint,
    val finishPoint: RouteSearchPoint,
    val routeSearchOptions: RouteSearchOptions,
)
