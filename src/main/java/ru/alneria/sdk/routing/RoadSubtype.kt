/*
 * Enumerates road subtypes such as crossings, stairways, ramps and tunnels, and gives each one a
 * fixed integer value. The values run from 0 to 19 in declaration order, so they currently match
 * the ordinals; code should read value rather than ordinal.
 */
package ru.alneria.sdk.routing

/**
 * Подтипы дорог.
 */
public enum class RoadSubtype(public val value: Int) {
    /** Тип не определён */
    NONE(0),

    /** Арка */
    ARCHWAY(1),

    /** Мост */
    BRIDGE(2),

    /** Пешеходное место перехода */
    CROSSWALK(3),

    /** Пешеходный мост, переход */
    FOOTBRIDGE(4),

    /** Брод */
    FORD(5),

    /** В здании */
    INDOOR(6),

    /** Надземный переход */
    OVERGROUND_CROSSING(7),

    /** Парковая пешеходная дорожка */
    PARK_FOOTPATH(8),

    /** Парковая велосипедная дорожка */
    PARK_PATH(9),

    /** Жилая зона */
    RESIDENTIAL_AREA(10),

    /** Лестница вверх */
    STAIRWAY_UP(11),

    /** Лестница вниз */
    STAIRWAY_DOWN(12),

    /** Подземный переход */
    SUBWAY_CROSSING(13),

    /** Тоннель */
    TUNNEL(14),

    /** Под землёй */
    UNDERPASS(15),

    /** Пандус вниз */
    RAMP_DOWN(16),

    /** Пандус вверх */
    RAMP_UP(17),

    /** Плавный пандус вниз */
    SMOOTH_RAMP_DOWN(18),

    /** Плавный пандус вверх */
    SMOOTH_RAMP_UP(19);

    /**
     * The empty companion object lets other code declare extension functions on
     * RoadSubtype.Companion.
     */
    public companion object
}
