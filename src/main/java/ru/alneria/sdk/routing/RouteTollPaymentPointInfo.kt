/*
 * Holds the details of one toll payment point on a route: its type, payment and optional time
 * limit.
 */
package ru.alneria.sdk.routing

import ru.alneria.sdk.TimePoint

data class RouteTollPaymentPointInfo(
    val type: RouteTollPaymentPointType,
    val payment: RouteTollPaymentInfo,
    val untilTime: TimePoint?,
    val name: String,
    val description: String,
) {
    companion object
}
