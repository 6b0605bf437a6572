/*
 * Wraps a native settings object for the scaling gesture, covering recognition, the point that
 * scaling centres on, and kinematics. Each property reads and writes through a pair of private
 * external functions, so no state is held in Kotlin and every access is a native call.
 */
package ru.alneria.sdk.map

import ru.alneria.sdk.NativeObject

/**
 * Настройки жеста масштабирования.
 */
public class ScalingGestureSettings(nativePtr: Long) : NativeObject(nativePtr) {
    /**
     * Настройки распознавания жеста.
     */
    public var recognizeSettings: ScalingRecognizeSettings
        get() = _recognizeSettings()
        set(value) = _setRecognizeSettings(value)

    /**
     * Точка, в которой находится центр масштабирования.
     */
    public var scalingCenter: GestureActionPoint
        get() = _scalingCenter()
        set(value) = _setScalingCenter(value)

    /**
     * Настройки кинематики.
     */
    public var kinematicSettings: ScalingKinematicSettings
        get() = _kinematicSettings()
        set(value) = _setKinematicSettings(value)

    private external fun _kinematicSettings(): ScalingKinematicSettings

    private external fun _recognizeSettings(): ScalingRecognizeSettings

    private external fun _scalingCenter(): GestureActionPoint

    /**
     * Settings values are replaced whole. To change one kinematic field, copy the current
     * ScalingKinematicSettings and assign the copy.
     */
    private external fun _setKinematicSettings(settings: ScalingKinematicSettings)

    private external fun _setRecognizeSettings(settings: ScalingRecognizeSettings)

    private external fun _setScalingCenter(actionPoint: GestureActionPoint)

    companion object
}
