/*
 * A Kotlin handle to a native object, identified by nativePtr, that holds tilt gesture recognition
 * and kinematic settings.
 */
package ru.alneria.sdk.map

import ru.alneria.sdk.NativeObject

/**
 *  Настройки распознавания и управления жестами Tilt
 */

class TiltGestureSettings(nativePtr: Long) :
    NativeObject(nativePtr) {
    /**
     * Nothing is stored on the Kotlin side. Every read and every assignment crosses into native
     * code through the private external functions.
     */
    var recognizeSettings: TiltRecognizeSettings
        get() = this._recognizeSettings()
        set(value) = this._setRecognizeSettings(value)

    var kinematicSettings: TiltKinematicSettings
        get() = this._kinematicSettings()
        set(value) = this._setKinematicSettings(value)

    private external fun _recognizeSettings(): TiltRecognizeSettings
    private external fun _setRecognizeSettings(settings: TiltRecognizeSettings)

    private external fun _kinematicSettings(): TiltKinematicSettings
    private external fun _setKinematicSettings(settings: TiltKinematicSettings)

    /**
     * The empty companion object allows extensions to be declared on
     * TiltGestureSettings.Companion.
     */
    companion object;
}
