/*
 * Labels a bicycle route as safer, shorter or unknown; UNKNOWN has code 2, not 0.
 */
package ru.alneria.sdk.routing

public enum class BicycleSummaryRouteType(val value: Int) {
    /**
     * Более комфортный маршрут.
     */
    SAFE(0),
    /**
     * Более короткий маршрут.
     */
    SHORTEST(1),
    /**
     * Не определен.
     */
    UNKNOWN(2);

    public companion object
}
