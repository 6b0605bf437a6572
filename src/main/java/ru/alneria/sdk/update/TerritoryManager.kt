/*
 * Looks up map territories either lying inside a GeoRect or containing a GeoPoint. Both lookups
 * return a list, so a single point can yield several territories. The full known list and a
 * StatefulChannel of updates come from private native getters, which are called again on every
 * property read, so no copy is stored in Kotlin. pause and resume control the update process in
 * native code, and the manager itself comes from the static instance(context) function.
 */
package ru.alneria.sdk.update

import ru.alneria.sdk.Context
import ru.alneria.sdk.NativeObject
import ru.alneria.sdk.StatefulChannel
import ru.alneria.sdk.coordinates.GeoPoint
import ru.alneria.sdk.geometry.GeoRect

/**
 * Менеджер управления зонами действий.
 */
class TerritoryManager(nativePtr: Long) : NativeObject(nativePtr) {

    /**
     * Получение зон действия карты, содержащихся в пределах прямоугольника.
     *
     * @param rect прямоугольник, в пределах которого будет проводиться поиск зон действия.
     *
     * @return список зон действия в заданном прямоугольнике.
     */
    external fun findByRect(
        rect: GeoRect,
    ): List<Territory>

    /**
     * Получение зоны действия карты, в которой находится переданная точка.
     *
     * @param geoPoint точка, для которой будет проводиться поиск зоны действия.
     *
     * @return список зон действия, в которых находится переданная точка.
     */
    external fun findByPoint(
        geoPoint: GeoPoint,
    ): List<Territory>

    /**
     * Список известных менеджеру зон действия.
     */
    val territories
        get() = _territories()

    /**
     * Канал событий об обновлении информации о зонах действий
     */
    val territoriesChannel
        get() = _territoriesChannel()

    /**
     * Приостановка процесса обновления.
     */
    external fun pause()

    /**
     * Возобновление процесса обновления.
     */
    external fun resume()

    // region Internal hidden API

    private external fun _territories(): List<Territory>
    /**
     * Backs territoriesChannel; each read of the property makes a fresh native call.
     */
    private external fun _territoriesChannel(): StatefulChannel<List<Territory>>

    // endregion

    companion object {

        /**
         * Запрос доступа к экземпляру менеджера зон действий.
         *
         * @param context контекст, в котором будет работать класс.
         *
         * @return экземпляр менеджера зон действий.
         */
        @JvmStatic
        external fun instance(context: Context): TerritoryManager
    }
}
