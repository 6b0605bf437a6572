/*
 * Kinds of public transport, each with a fixed integer code; isMetro marks the lines that have
 * their own line colour.
 */
package ru.alneria.sdk.routing

public enum class PublicTransportType(public val value: Int) {
    BUS(0),
    TROLLEYBUS(1),
    TRAM(2),
    SHUTTLE_BUS(3),
    METRO(4),
    SUBURBAN_TRAIN(5),
    FUNICULAR_RAILWAY(6),
    MONORAIL(7),
    WATERWAY_TRANSPORT(8),
    CABLE_CAR(9),
    SPEED_TRAM(10),
    PREMETRO(11),
    LIGHT_METRO(12),
    AEROEXPRESS(13),
    MOSCOW_CENTRAL_RING(14),
    MOSCOW_CENTRAL_DIAMETERS(15);

    public fun isMetro(): Boolean =
        this == METRO || this == PREMETRO || this == LIGHT_METRO || this == MOSCOW_CENTRAL_RING || this == MOSCOW_CENTRAL_DIAMETERS

    public companion object
}
