/*
 * Combines the total route length, a landmark string and a typical traffic-speed grade for a
 * motorcycle route into one immutable value. Equality compares all three fields.
 */
package ru.alneria.sdk.routing

/**
 * Параметры маршрута для мотоциклистов.
 */
public data class MotorcycleBriefRouteInfo(
	/**
	 * Полный путь маршрута в метрах.
	 */
	val length: RouteDistance,
	/**
	 * Два ориентира маршрута в виде строки.
	 */
	val landmark: String,
	/**
	 * Типичные условия дорожного движения.
	 */
	val trafficSpeed: MotorcycleBriefRouteInfoTrafficSpeed
) {

	public companion object
}
