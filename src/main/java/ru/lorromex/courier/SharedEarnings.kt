/*
 * Earned, paid and balance amounts in kopecks, with the number of completed orders.
 */
package ru.lorromex.courier

data class SharedEarnings(
    val earnedKopecks: Long,
    val paidKopecks: Long,
    val balanceKopecks: Long,
    val completedOrders: Int,
)
