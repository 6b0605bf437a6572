/*
 * Lists the kinds of navigation sound that can be enabled, each with an integer value. Every value
 * is a distinct single bit, so a set of categories can be packed into one integer by OR-ing them.
 * For example, CROSSROAD_CAMERAS with LANE_CAMERAS gives 0x5. No member uses bit 0x2.
 */
package ru.alneria.sdk.navigation

/**
 * Категория звуков
 */
enum class SoundCategory(val value: Int) {
    /**
     * Звуки камер на перекрестке
     */
    CROSSROAD_CAMERAS(0x1),

    /**
     * Звуки камер на полосах
     */
    LANE_CAMERAS(0x4),

    /**
     * Звуки камер контроля остановки
     */
    NO_STOPPING_CONTROL_CAMERAS(0x8),

    /**
     * Звуки камер контроля разметки
     */
    ROAD_MARKING_CAMERAS(0x10),

    /**
     * Звуки камер средней скорости
     */
    AVERAGE_SPEED_CAMERAS(0x20),

    /**
     * Звуки камер максимальной скорости
     */
    MAX_SPEED_CAMERAS(0x40),

    /**
     * Звуки предупреждения о ДТП
     */
    ACCIDENTS(0x80),

    /**
     * Звуки предупреждения о ремонтах
     */
    ROAD_WORKS(0x100),

    /**
     * Звуки предупреждения о платных дорогах
     */
    TOLLS(0x200),

    /**
     * Звуки для предупреждения превышения скорости
     */
    EXCEED_SPEED_LIMITS(0x400),

    /**
     * Звуки инструкций при достижении промежуточных точек
     */
    INTERMEDIATE_POINTS(0x800),

    /**
     * Звуки пересчёта маршрута
     */
    ROUTE_REBUILD(0x1000),

    /**
     * Звуки маневров
     */
    INSTRUCTIONS(0x2000),

    /**
     * Звуки предупреждения о дорожной обстановке
     */
    OBSTACLES(0x4000),

    /**
     * Звуки предупреждения о типах дорог
     */
    ROAD_SUBTYPES(0x8000),

    /**
     * Звуки потери сигнала GPS
     */
    LOST_LOCATION(0x10000),

    /**
     * Звуки завершения навигационного сеанса
     */
    ROUTE_END(0x20000),

    /**
     * Звуки уведомления о более подходящем маршруте
     */
    BETTER_ROUTE(0x40000);

    /**
     * The empty companion object lets companion extensions be declared for SoundCategory.
     */
    companion object
}
