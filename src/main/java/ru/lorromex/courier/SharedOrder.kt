/*
 * Immutable snapshot of one order: route, customer and courier amounts in kopecks, status,
 * optional courier id and progress flags.
 */
package ru.lorromex.courier

data class SharedOrder(
    val id: Int,
    val kind: String,
    val origin: String,
    val destination: String,
    val customerKopecks: Long,
    val courierKopecks: Long,
    val status: String,
    val courierId: Int?,
    val collected: Boolean,
    val arrivedPickup: Boolean,
    val arrivedDestination: Boolean,
)
