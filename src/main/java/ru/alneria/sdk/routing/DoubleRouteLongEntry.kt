/*
 * Ties a real number to a route point and its distance in metres from the route start. This is one
 * element of a DoubleRouteLongAttribute, and equality compares all three fields.
 */
package ru.alneria.sdk.routing

/**
 * Запись с вещественным типом, значение которого относится к конкретному отрезку маршрута.
 */
public data class DoubleRouteLongEntry(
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
	val `value`: Double
) {

	public companion object
}
