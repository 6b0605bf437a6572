/*
 * Holds one route point's altitude change value and its kind; the defaults 0.0 and UNDEFINED give
 * an empty entry.
 */
package ru.alneria.sdk.routing

/**
 * Высота точки маршрута.
 */
public data class RouteAltitudeItem(
    /** Высота подъёма/спуска в точке */
    val altitude: Double = 0.0,
    /** Тип изменения высоты. */
    val altitudeChange: AltitudeChange = AltitudeChange.UNDEFINED,
) {
    public companion object
}
