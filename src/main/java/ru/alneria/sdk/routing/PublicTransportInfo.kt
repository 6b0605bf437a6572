/*
 * Carries one transport's type, color, route logo, route infos and boarding hints, which card
 * helpers read.
 */
package ru.alneria.sdk.routing

/**
 * Информация об общественном транспорте.
 *
 * @property type Тип транспорта.
 * @property suggestedCarNumbers Номера рекомендуемых вагонов для посадки.
 * @property boardingSuggest Текстовая подсказка для посадки в транспорт.
 * @property color Цвет транспорта.
 * @property routeLogo Логотип маршрута.
 * @property routeInfos Информация о маршрутах.
 */
data class PublicTransportInfo(
    val type: PublicTransportType = PublicTransportType.BUS,

    val suggestedCarNumbers: List<Int>,

    val boardingSuggest: String,

    val color: Int?,

    val routeLogo: String,

    val routeInfos: List<PublicTransportRouteInfo>,
) {
    /**
     * The empty companion object lets extension members be declared on PublicTransportInfo itself.
     */
    companion object
}
