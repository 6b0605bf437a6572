/*
 * Classifies toll payment points, each constant carrying a fixed integer value.
 */
package ru.alneria.sdk.routing

enum class RouteTollPaymentPointType(val value: Int) {
    UNKNOWN(0),
    PRE_PAYMENT(1),
    POST_PAYMENT(2),
;

    companion object
}
