/*
 * The signed-in user: id, login, display name and role.
 */
package ru.lorromex.courier

data class SharedIdentity(
    val id: Int,
    val login: String,
    val name: String,
    val role: String,
)
