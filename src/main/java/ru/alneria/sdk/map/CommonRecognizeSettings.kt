/*
 * Shared gesture setting: a new gesture that starts within interGestureTimeout (50 ms by default)
 * of another gesture's end is delayed.
 */
package ru.alneria.sdk.map

import ru.alneria.sdk.Duration

/**
 * Общие настройки для распознавания жестов.
 * @property interGestureTimeout Пауза в начале нового жеста, если в пределах interGestureTimeout был завершен другой жест.
 */
data class CommonRecognizeSettings(
    val interGestureTimeout: Duration = Duration.ofMilliseconds(50)
) {
    companion object
}
