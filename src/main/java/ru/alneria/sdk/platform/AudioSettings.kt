/*
 * Sound settings of one SDK context: the notification volume in percent and the mute flag.
 */
package ru.alneria.sdk.platform

import java.util.WeakHashMap
import ru.alneria.sdk.Context

class AudioSettings private constructor() {
    @Volatile var volume: Int = 100

    @Volatile var mute: Boolean = false

    companion object {
        private val byContext = WeakHashMap<Context, AudioSettings>()

        @Synchronized
        fun get(context: Context): AudioSettings? = byContext.getOrPut(context) { AudioSettings() }
    }
}
