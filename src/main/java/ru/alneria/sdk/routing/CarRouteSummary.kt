/*
 * Holds counts of road events and crossings on a route, plus lengths of several road categories,
 * as one immutable value. Every field defaults to zero, so a summary built with no arguments
 * reports none of anything. Equality compares all eleven fields.
 */
package ru.alneria.sdk.routing

/**
 * Дополнительные данные для данного маршрута.
 */
public data class CarRouteSummary(
	/**
	 * Количество прерываний по ширине.
	 */
	val roadBlocks: Int = 0,
	/**
	 * Количестов ДТП.
	 */
	val accidents: Int = 0,
	/**
	 * Количество дорожных работ.
	 */
	val roadWorks: Int = 0,
	/**
	 * Количество платных дорог.
	 */
	val tollRoads: Int = 0,
	/**
	 * Количество паромных переправ.
	 */
	val ferryCrossings: Int = 0,
	/**
	 * Количество ледовых переправ.
	 */
	val iceCrossings: Int = 0,
	/**
	 * Количество светофоров.
	 */
	val trafficLights: Int = 0,
	/**
	 * Длина автомобильных дорог.
	 */
	val carRoadsLength: Int = 0,
	/**
	 * Длина несовершенных дорог.
	 */
	val groundRoadsLength: Int = 0,
	/**
	 * Длина грунтовых дорог.
	 */
	val gravelRoadsLength: Int = 0,
	/**
	 * Длина плохих дорог.
	 */
	val badRoadsLength: Int = 0
) {

	/**
	 * An empty companion object, so callers can hang extension members on
	 * CarRouteSummary.Companion.
	 */
	public companion object
}
