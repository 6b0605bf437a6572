/*
 * Exposes two static factory functions, implemented in native code through JNI, that return
 * ready-made InstallFallback objects to pass to Package.install: one that retries a failed install
 * up to retryCount times and one that does nothing. The class keeps only its native pointer.
 */
package ru.alneria.sdk.update

import ru.alneria.sdk.NativeObject

/**
 * Стандартные установщики [InstallFallback].
 */
class DefaultInstallFallback(nativePtr: Long) : NativeObject(nativePtr) {
    companion object {
        /**
         * Установщик, повторяющий установку пакета в случае ошибки.
         *
         * @param retryCount количество повторных попыток.
         *
         * @return установщик, повторяющий установку пакета в случае ошибки.
         */
        @JvmStatic
        external fun retryOnError(
            retryCount: Long,
        ): InstallFallback

        /**
         * Установщик, не производящий никаких действий.
         *
         * @return установщик, не производящий никаких действий.
         */
        @JvmStatic
        external fun noOperation(): InstallFallback
    }
}
