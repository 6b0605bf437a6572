/*
 * Lists the crossing kinds a route can have, each with a fixed integer code from 0 to 3, where 0
 * means no crossing.
 */
package ru.alneria.sdk.routing

/**
 * Тип переправы на маршруте.
 */
public enum class CrossingType(public val value: Int) {

	/**
	 * Нет переправы.
	 */
	NO_CROSSING(0),
	/**
	 * Паром.
	 */
	FERRY(1),
	/**
	 * Зимник.
	 */
	ICE(2),
	/**
	 * Понтонная переправа.
	 */
	PONTOON(3);

	public companion object
}
