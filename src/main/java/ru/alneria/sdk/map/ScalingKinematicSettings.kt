/*
 * Holds kinematic scaling settings as an immutable data class, so equality and copy cover all four
 * fields. Defaults apply to any field left out, for example deceleration 14f and zoom threshold
 * 0.05f.
 */
package ru.alneria.sdk.map

/**
 * Настройки жеста масштабирования для отработки кинематики.
 *
 * @param enabled Признак включения кинематической отработки жеста масштабирования.
 * @param decelerationCoefficient Коэффициент торможения при отработке кинематики.
 * @param maxInitialForwardZoomSpeed Максимальная начальная скорость увеличения масштаба при отработке кинематики.
 * @param zoomThreshold Порог изменения масштаба при отработке кинематики.
 */
public data class ScalingKinematicSettings(
    public val enabled: Boolean = true,
    public val decelerationCoefficient: Float = 14f,
    public val maxInitialForwardZoomSpeed: Float = 14f,
    public val zoomThreshold: Float = 0.05f,
) {
    companion object
}
