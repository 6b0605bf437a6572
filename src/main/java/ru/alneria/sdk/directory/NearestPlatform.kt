/*
 * Immutable platform description with data-class equality over all five fields; id and name are
 * required, while direction, color and transition type may be null.
 */
package ru.alneria.sdk.directory

import ru.alneria.sdk.DgisObjectId

/**
 * Информация о ближайшей платформе.
 * @property id Идентификатор платформы.
 * @property name Название платформы.
 * @property headingTo Направление движения от платформы.
 * @property color Цвет пиктограммы платформы.
 * @property transitionType Вид перехода к платформе.
 */
public data class NearestPlatform(
    val id: DgisObjectId,
    val name: String,
    val headingTo: String?,
    val color: ru.alneria.sdk.Color?,
    val transitionType: NearestPlatformTransitionType?,
) {
    public companion object
}
