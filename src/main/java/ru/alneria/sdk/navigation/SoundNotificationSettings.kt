/*
 * Wraps a native settings object by pointer; each property reads and writes straight through
 * native calls, with nothing cached on the Kotlin side.
 */
package ru.alneria.sdk.navigation

import ru.alneria.sdk.NativeObject
import java.util.EnumSet

/**
 * Настройки звукового уведомления.
 */
class SoundNotificationSettings(nativePtr: Long) : NativeObject(nativePtr) {
    /**
     * Only assigning a set reaches the native setter, so change categories by building an EnumSet
     * and assigning it.
     */
    var enabledSoundCategories: EnumSet<SoundCategory>
        get() = _enabledSoundCategories()
        set(soundCategories) = _setEnabledSoundCategories(soundCategories)
    external private fun _enabledSoundCategories(): EnumSet<SoundCategory>
    external private fun _setEnabledSoundCategories(soundCategories: EnumSet<SoundCategory>)

    var speedCameraNotification: SpeedCameraNotification
        get() = _speedCameraNotification()
        set(notification) = _setSpeedCameraNotification(notification)
    external private fun _speedCameraNotification(): SpeedCameraNotification
    external private fun _setSpeedCameraNotification(notification: SpeedCameraNotification)

    companion object
}
