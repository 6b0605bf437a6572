/*
 * Immutable value holding the avoidance choices and excluded areas for a bicycle route search. By
 * default only locked roads are avoided and no areas are excluded. Being a data class, it gets
 * value equality and copy with changed fields.
 */
package ru.alneria.sdk.routing

/**
 * BicycleRouteSearchOptions
 *
 * @property avoidCarRoads Избегать дороги для автомобилей.
 * @property avoidStairways Избегать лестниц.
 * @property avoidUnderpassesAndOverpasses Избегать подземных переходов и эстакад.
 * @property avoidUnpavedRoads Избегать грунтовые дороги.
 * @property avoidLockedRoads Избегать закрытых дорог.
 * @property excludedAreas Исключенные из маршрута области.
 */
public data class BicycleRouteSearchOptions(
    val avoidCarRoads: Boolean = false,
    val avoidStairways: Boolean = false,
    val avoidUnderpassesAndOverpasses: Boolean = false,
    val avoidUnpavedRoads: Boolean = false,
    val avoidLockedRoads: Boolean = true,
    val excludedAreas: List<ExcludedArea> = listOf(),
) {
    public companion object
}
