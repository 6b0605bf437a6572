/*
 * Wraps a native voice manager, which instance obtains for a context. Each property read calls
 * into native code, and voicesChannel offers the voice list as a stateful channel.
 */
package ru.alneria.sdk.navigation

import ru.alneria.sdk.Context
import ru.alneria.sdk.NativeObject
import ru.alneria.sdk.StatefulChannel

/**
 * Менеджер голосовой навигации
 */
internal class VoiceManager(nativePtr: Long) : NativeObject(nativePtr) {
    val voicesChannel: StatefulChannel<List<Voice>>
        get() = _voicesChannel()

    val voices: List<Voice>
        get() = _voices()

    val defaultVoice: Voice
        get() = _getDefaultVoice()

    private external fun _voicesChannel(): StatefulChannel<List<Voice>>
    private external fun _voices(): List<Voice>
    private external fun _getDefaultVoice(): Voice

    companion object {
        @JvmStatic
        external fun instance(context: Context): VoiceManager
    }
}
