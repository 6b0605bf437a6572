/*
 * Server base URL, auth token and identity, all used by SharedPush.enable.
 */
package ru.lorromex.courier

data class SharedSession(
    val baseUrl: String,
    val token: String,
    val person: SharedIdentity,
)
