/*
 * Native-backed gesture settings. Reading `recognizeSettings` fetches the current value from
 * native code, and assigning one writes it back, so a change needs an assignment.
 */
package ru.alneria.sdk.map

import ru.alneria.sdk.NativeObject

class CommonGestureSettings(nativePtr: Long) : NativeObject(nativePtr) {

    var recognizeSettings: CommonRecognizeSettings
        get() = _recognizeSettings()
        set(value) = _setRecognizeSettings(value)

    private external fun _recognizeSettings(): CommonRecognizeSettings

    private external fun _setRecognizeSettings(settings: CommonRecognizeSettings)

    companion object
}
