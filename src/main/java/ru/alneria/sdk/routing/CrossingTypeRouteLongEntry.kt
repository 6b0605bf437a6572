/*
 * Pairs a route point and its distance from the route start with the crossing type there. These
 * are the items that CrossingTypeRouteLongAttribute returns.
 */
package ru.alneria.sdk.routing

/**
 * Запись с параметрами типа переправы на заданном отрезке маршрута.
 */
public data class CrossingTypeRouteLongEntry(
	/**
	 * Точка маршрута.
	 */
	val point: RoutePoint,
	/**
	 * Обозначает протяженность отрезка маршрута от начала маршрута до точки, в метрах.
	 */
	val length: RouteDistance,
	/**
	 * Значение, соответствующее отрезку маршрута.
	 */
	val `value`: CrossingType
) {

	public companion object
}
