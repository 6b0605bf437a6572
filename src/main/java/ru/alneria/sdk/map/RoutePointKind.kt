/*
 * Names the kinds of points that can appear along a route, from start and finish to road events,
 * surface types and crossings. Unlike the display flags, the values are plain consecutive numbers
 * from 0 to 25, not bits. OR-ing two of them yields another kind's number: for example, FINISH or
 * INTERMEDIATE is 1 or 2 = 3, which is CAMERA.
 */
package ru.alneria.sdk.map

/**
 * Виды точек маршрута.
 */
public enum class RoutePointKind(val value: Int) {
    /** Начальная точка */
    START(0),
    /** Конечная точка */
    FINISH(1),
    /** Промежуточная точка */
    INTERMEDIATE(2),
    /** Камера */
    CAMERA(3),
    /** ДТП */
    ACCIDENT(4),
    /** Дорожные работы */
    ROAD_WORK(5),
    /** Комментарий */
    COMMENT(6),
    /** Запрет на маршруте */
    ROAD_RESTRICTION(7),
    /** Прочее событие */
    OTHER_EVENT(8),
    /** Платный участок */
    TOLL_ROAD(9),
    /** Условная точка перехода между видом транспорта */
    TRANSPORT_CONNECTION_POINT(10),
    /** Искусственная неровность (лежачий полицейский) */
    HUMP(11),
    /** Шлагбаум */
    GATE(12),
    /** Непроезжее препятствие */
    BARRIER(13),
    /** Лестница */
    STAIRWAY(14),
    /** Indoor инструкция */
    INDOOR_INSTRUCTION(15),
    /** Плохая дорога */
    BAD_ROAD(16),
    /** Зона остановки общественного транспорта */
    PUBLIC_TRANSPORT_PLATFORM(17),
    /** Грунтовая дорога */
    GROUND(18),
    /** Гравийная дорога **/
    GRAVEL(19),
    /** Дорога для автомобилей **/
    CAR_ROAD(20),
    /** Дорога для велосипедистов **/
    BICYCLE_ROAD(21),
    /** Велосипедная дорожка **/
    BICYCLE_LANE(22),
    /** Светофор */
    TRAFFIC_LIGHT(23),
    /** Пешеходный переход */
    CROSSING(24),
    /** Запрет на маршруте для пешеходов */
    PEDESTRIAN_ROAD_RESTRICTION(25);

    /**
     * Each value currently equals its constant's ordinal, but value is stored explicitly, so
     * reordering the constants would change ordinal and leave value as written.
     */
    companion object
}
