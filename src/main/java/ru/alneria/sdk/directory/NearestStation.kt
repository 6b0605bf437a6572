/*
 * Immutable station description in which distance defaults to 0 meters and internalTransition to
 * false. The other fields must be given, and color may be null. Because the defaulted distance
 * sits before the required routeTypes, skipping it needs named arguments.
 */
package ru.alneria.sdk.directory

import ru.alneria.sdk.DgisObjectId

/**
 * Информация о ближайшей станции.
 * @property id Уникальный идентификатор станции.
 * @property name Название станции.
 * @property distance Расстояние до станции в метрах.
 * @property routeTypes Типы транспорта, доступные на станции.
 * @property internalTransition Флаг возможности перехода между станциями и платформами.
 * @property color Цвет пиктограммы ближайшей станции.
 */
public data class NearestStation(
    val id: DgisObjectId,
    val name: String,
    val distance: Int = 0,
    val routeTypes: List<PublicTransportRouteType>,
    val internalTransition: Boolean = false,
    val color: ru.alneria.sdk.Color?,
) {
    public companion object
}
