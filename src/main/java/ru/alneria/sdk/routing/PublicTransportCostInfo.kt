/*
 * Describes a public transport fare as integer parts together with an ISO-4217 currency code.
 */
package ru.alneria.sdk.routing

/**
 * Информация о стоимости проезда.
 */
data class PublicTransportCostInfo(
    val value: Int = 0,

    /** Дробная часть значения */
    val fraction: Int = 0,

    val exponent: Int = 0,

    /**
     * Код валюты на основе стандарта ISO-4217
     */
    val currencyCode: String,
) {
    companion object
}
