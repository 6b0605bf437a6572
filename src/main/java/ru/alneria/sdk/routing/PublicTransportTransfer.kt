/*
 * One leg of a public transport route: walking when it has no route parts, otherwise the parts
 * ridden, each with the transports that serve it and the stops passed on the way.
 */
package ru.alneria.sdk.routing

import ru.alneria.sdk.Color

public data class PublicTransportTransfer(val routeParts: List<PublicTransportRoutePart>) {
    /** Первый транспорт первого участка. */
    public fun getFirstTransport(): PublicTransportInfo? = routeParts.firstOrNull()?.transports?.firstOrNull()

    /** Цвет первого транспорта, если он задан. */
    public fun getColor(): Color? = getFirstTransport()?.color?.let { Color(it) }
}

public data class PublicTransportRoutePart(
    val transports: List<PublicTransportInfo>,
    val intermediateStops: List<PublicTransportStop>,
)

public data class PublicTransportStop(val name: String)
