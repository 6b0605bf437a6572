/*
 * Immutable value pairing a toll's currency code with its cost, which defaults to zero.
 */
package ru.alneria.sdk.routing

/**
 * Информация об оплате платной дороги.
 */
data class RouteTollPaymentInfo(

    /**
     * ISO 4217 код валюты.
     */
    val currencyCode: String,

    /**
     * Стоимость проезда в указанной валюте.
     */
    val cost: Float = 0f
) {

    companion object;
}
