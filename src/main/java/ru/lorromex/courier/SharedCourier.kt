/*
 * One courier account as the courier list gives it.
 */
package ru.lorromex.courier

data class SharedCourier(
    val id: Int,
    val login: String,
    val name: String,
    val active: Boolean,
)
