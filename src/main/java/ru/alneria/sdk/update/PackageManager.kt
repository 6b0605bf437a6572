/*
 * The manager is obtained through the static instance(context) function. It exposes the package
 * list and a StatefulChannel of list changes, switches automatic updates on or off, and starts an
 * update check. Every access, including the autoupdateEnabled setter, goes straight to a private
 * native function, so no state is kept in Kotlin.
 */
package ru.alneria.sdk.update

import ru.alneria.sdk.Context
import ru.alneria.sdk.NativeObject
import ru.alneria.sdk.StatefulChannel

/**
 * Менеджер управления установками и обновлениями карты и её компонентов.
 */
class PackageManager(nativePtr: Long) : NativeObject(nativePtr) {

    /**
     * Признак разрешения/запрета автоматического обновления пакетов.
     */
    var autoupdateEnabled
        get() = _autoupdateEnabled()
        set(value) = _setAutoupdateEnabled(value)

    /**
     * Список пакетов.
     */
    val packages
        get() = _packages()

    /**
     * Канал событий об изменении списка пакетов.
     */
    val packagesChannel
        get() = _packagesChannel()

    /**
     * Запуск проверки обновлений пакетов.
     */
    external fun checkForUpdates()

    private external fun _autoupdateEnabled(): Boolean
    /**
     * Backs the autoupdateEnabled setter and passes the value to native code unchanged.
     */
    private external fun _setAutoupdateEnabled(enabled: Boolean)
    private external fun _packages(): List<Package>
    /**
     * Each read of packagesChannel makes a new native call.
     */
    private external fun _packagesChannel(): StatefulChannel<List<Package>>

    /**
     * instance is a static JNI entry point that takes the SDK Context the manager will work in.
     */
    companion object {

        /**
         * Запрос доступа к экземпляру менеджера пакетов.
         *
         * @param context контекст, в котором будет работать класс.
         *
         * @return экземпляр менеджера пакетов.
         */
        @JvmStatic
        external fun instance(context: Context): PackageManager
    }
}
