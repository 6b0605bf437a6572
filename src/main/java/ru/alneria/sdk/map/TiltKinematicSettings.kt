/*
 * Immutable tilt-kinematics settings. Every field has a default, so callers name only the values
 * they change. As a data class it gets value equality and copy, so a variant is built with copy
 * instead of mutating.
 */
package ru.alneria.sdk.map

/**
 * Настройки кинематики наклона камеры.
 *
 * @property enabled включён ли режим кинематики по наклону
 * @property decelerationCoefficient коэффициент замедления
 * @property initialForwardSpeedMultiplier коэффициент умножения начальной скорости
 * @property maxInitialForwardAngularSpeed максимальная начальная угловая скорость
 * @property minTiltAdditionalBorder дополнительная нижняя граница наклона
 * @property maxTiltAdditionalBorder дополнительная верхняя граница наклона
 * @property tiltThreshold пороговое значение наклона
 */
public data class TiltKinematicSettings(
    val enabled: Boolean = true,
    val decelerationCoefficient: Float = 7.0f,
    val initialForwardSpeedMultiplier: Float = 0.7f,
    val maxInitialForwardAngularSpeed: Float = 50.0f,
    val minTiltAdditionalBorder: Tilt = Tilt(0f),
    val maxTiltAdditionalBorder: Tilt = Tilt(3.0f),
    val tiltThreshold: Float = 0.04f,
) {
    /**
     * The empty companion object gives a receiver for companion extension functions, such as
     * TiltKinematicSettings.something.
     */
    public companion object;
}
