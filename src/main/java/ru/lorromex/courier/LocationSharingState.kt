/*
 * An immutable location-sharing status whose defaults describe sharing switched off.
 */
package ru.lorromex.courier

data class LocationSharingState(
    val running: Boolean = false,
    val courierId: Int = -1,
    val baseUrl: String = "",
    val tag: String = "",
    val message: String = "Передача выключена",
)
