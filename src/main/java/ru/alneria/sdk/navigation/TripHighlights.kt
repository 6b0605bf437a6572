package ru.alneria.sdk.navigation

import ru.alneria.sdk.Duration

/**
 * Путевые исследования
 *
 * @property tripDuration Продолжительность поездки
 * @property tripDistance Пройденная дистанция поездки
 * @property maxTripSpeed Максимальная скорость за поездку
 * @property trafficJamTimeWasted Время, потраченное в пробках
 * @property finishReached Признак "Добрались до пункта назначения"
 * @property visitedRegionIds Посещенные регионы
 */
data class TripHighlights(
    val tripDuration: Duration = Duration.ofMilliseconds(0),
    val tripDistance: Int = 0,
    val maxTripSpeed: Double = 0.0,
    val trafficJamTimeWasted: Duration = Duration.ofMilliseconds(0),
    val finishReached: Boolean = false,
    val visitedRegionIds: List<Int>,
)
