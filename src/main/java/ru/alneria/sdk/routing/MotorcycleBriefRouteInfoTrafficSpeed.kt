/*
 * Grades typical motorcycle traffic from slow to fast, with UNKNOWN as code 0. Each constant keeps
 * its integer code in value.
 */
package ru.alneria.sdk.routing

/**
 * Типичные условия дорожного движения для мотоциклистов.
 */
public enum class MotorcycleBriefRouteInfoTrafficSpeed(public val value: Int) {

	/**
	 * Неизвестно.
	 */
	UNKNOWN(0),
	/**
	 * Медленное движение.
	 */
	SLOW(1),
	/**
	 * Нормальное движение.
	 */
	NORMAL(2),
	/**
	 * Быстрое движение.
	 */
	FAST(3);

	public companion object
}
