/*
 * Immutable value describing one route lane; every field except the allowed-maneuver set has a
 * default, so maneuvers must always be passed.
 */
package ru.alneria.sdk.routing

import java.util.EnumSet

/**
 * Описание полосы движения.
 */
data class RouteLane(

    /**
     * Маневр по полосе.
     */
    val routeManeuver: RouteLaneManeuver = RouteLaneManeuver.UNDEFINED,

    /**
     * Допустимые направления движения по полосе.
     */
    val maneuvers: EnumSet<RouteLaneManeuver>,

    /**
     * Ограничение скорости на полосе.
     */
    val speedLimit: Float = 0f,

    /**
     * Полоса запрещена для движения.
     */
    val prohibited: Boolean = false,

    /**
     * Полоса предназначена только для общественного транспорта.
     */
    val onlyPublicTransport: Boolean = false
) {

    /**
     * Empty companion lets extensions be declared on RouteLane.Companion.
     */
    companion object;
}
