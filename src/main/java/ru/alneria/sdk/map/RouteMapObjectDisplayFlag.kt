/*
 * Lists the route elements that can be switched on for display, each constant holding one distinct
 * bit so that several can be combined into one Int mask. For example, OR-ing START_POINT and
 * FINISH_POINT gives 2 or 4 = 6. Bit 11 is not assigned to any constant, and the highest value, 1
 * shl 28 = 268435456, stays within a positive Int.
 */
package ru.alneria.sdk.map

/**
 * Флаги отображения элементов маршрута.
 */
public enum class RouteMapObjectDisplayFlag(val value: Int) {
    /** Составляющие маршрута */
    ROUTE_PARTS(1 shl 0),
    /** Начальная точка */
    START_POINT(1 shl 1),
    /** Конечная точка */
    FINISH_POINT(1 shl 2),
    /** Промежуточные точки */
    INTERMEDIATE_POINTS(1 shl 3),
    /** Условные точки перехода между видом транспорта */
    TRANSPORT_CONNECTION_POINTS(1 shl 4),
    /** Маневры */
    MANEUVERS(1 shl 5),
    /** Камеры */
    CAMERAS(1 shl 6),
    /** Лежачие полицейские */
    HUMPS(1 shl 7),
    /** Непроезжие препятствия */
    BARRIERS(1 shl 8),
    /** Шлагбаумы */
    GATES(1 shl 9),
    /** Лестницы */
    STAIRWAYS(1 shl 10),
    /** Остановки общественного транспорта */
    PUBLIC_TRANSPORT_PLATFORMS(1 shl 12),
    /** Аварии */
    ACCIDENTS(1 shl 13),
    /** Дорожные работы */
    ROAD_WORKS(1 shl 14),
    /** Комментарии */
    COMMENTS(1 shl 15),
    /** Запреты на маршрутах */
    ROAD_RESTRICTIONS(1 shl 16),
    /** Прочие события */
    OTHER_EVENTS(1 shl 17),
    /** Платные участки */
    TOLL_ROADS(1 shl 18),
    /** Баблы полос */
    LANES_BUBBLES(1 shl 19),
    /** Баблы */
    BUBBLES(1 shl 20),
    /** Indoor инструкции */
    INDOOR_INSTRUCTIONS(1 shl 21),
    /** Неактивные этажи */
    INACTIVE_FLOORS(1 shl 22),
    /** Светофоры */
    TRAFFIC_LIGHTS(1 shl 23),
    /** Части маршрута для иммерсивного отображения */
    IMMERSIVE_ROUTE_PARTS(1 shl 24),
    /** Пешеходные переходы */
    CROSSING(1 shl 25),
    /** Светофоры в баблах полос */
    TRAFFIC_LIGHT_IN_LANES_BUBBLE(1 shl 26),
    /** Запрещающие знаки для пешеходов */
    PEDESTRIAN_ROAD_RESTRICTIONS(1 shl 27),
    /** Подсветка статических объектов карты */
    STATIC_MAP_OBJECTS_HIGHLIGHTS(1 shl 28);

    /**
     * The empty companion object gives extension functions a place to attach to the enum type
     * itself, through RouteMapObjectDisplayFlag.Companion.
     */
    companion object
}
