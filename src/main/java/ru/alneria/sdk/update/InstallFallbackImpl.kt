/*
 * Wraps a native fallback object so that InstallFallback.process is handled entirely in native
 * code.
 */
package ru.alneria.sdk.update

import ru.alneria.sdk.NativeObject

/**
 * Процессинг ошибок установки пакета.
 */
internal class InstallFallbackImpl(nativePtr: Long) : NativeObject(nativePtr), InstallFallback {

    /**
     * No Kotlin logic runs here; the call goes straight to JNI.
     */
    override external fun process(targetPackage: Package)

    companion object {}
}
