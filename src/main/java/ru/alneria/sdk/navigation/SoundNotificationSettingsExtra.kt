/*
 * Adds volume and mute to the settings, both stored in AudioSettings fetched anew on each access
 * rather than in the native object.
 */
package ru.alneria.sdk.navigation

import ru.alneria.sdk.DGis
import ru.alneria.sdk.platform.AudioSettings

/**
 * Громкость оповещения.
 */
var SoundNotificationSettings.notificationVolume: Int
    get() = audioDriverSettings?.volume ?: 100
    set(volume) {
        audioDriverSettings?.let { it.volume = volume }
    }
/**
 * Отключение звука оповещений
 */
var SoundNotificationSettings.mute: Boolean
    get() = audioDriverSettings?.mute ?: false
    set(mute) {
        audioDriverSettings?.let { it.mute = mute }
    }

/**
 * When this is null, the getters fall back to volume 100 and unmuted, and the setters do nothing.
 */
private val audioDriverSettings: AudioSettings?
    get() = AudioSettings.get(DGis.context())
