/*
 * Wraps a native package handle. Every property read calls its private native getter again, so
 * nothing is cached in Kotlin and two reads may differ. info and progress return the current
 * value, and the channel variants return a StatefulChannel that follows later changes. install,
 * with or without an InstallFallback, pause and uninstall are forwarded directly to native code.
 */
package ru.alneria.sdk.update

import ru.alneria.sdk.NativeObject
import ru.alneria.sdk.StatefulChannel

/**
 * Обновляемый пакет.
 */
open class Package(nativePtr: Long) : NativeObject(nativePtr) {

    /**
     * Идентификатор пакета.
     */
    val id
        get() = _id()

    /**
     * Информация о пакете и версии, которая устанавливается/установлена.
     */
    val info
        get() = _info()

    /**
     * Канал информации о пакете и версии, которая устанавливается/установлена.
     */
    val infoChannel
        get() = _infoChannel()

    /**
     * Прогресс установки компонента карты.
     */
    val progress
        get() = _progress()

    /**
     * Канал прогресса установки компонента карты.
     */
    val progressChannel
        get() = _progressChannel()

    /**
     * Запуск установки.
     */
    external fun install()

    /**
     * Запуск установки. Процессинг ошибки устанавливает реализация [InstallFallback].
     *
     * @param fallback реализация процессинга ошибки.
     */
    external fun install(
        fallback: InstallFallback,
    )

    /**
     * Приостановка установки.
     */
    external fun pause()

    /**
     * Удаление компонента.
     */
    external fun uninstall()

    /**
     * These private native getters back the public properties and are called on every property
     * access.
     */
    private external fun _id(): String
    private external fun _info(): PackageInfo
    private external fun _infoChannel(): StatefulChannel<PackageInfo>
    /**
     * Progress comes back from native code as a Byte.
     */
    private external fun _progress(): Byte
    private external fun _progressChannel(): StatefulChannel<Byte>

    /**
     * The companion object is empty.
     */
    companion object {}
}
