package ru.alneria.sdk.positioning.radar.internal

import kotlinx.serialization.Serializable

/**
 * The current mobile network to which the terminal is connected.
 */
@Serializable
data class MobileNetwork(
    /**
     * Cell antenna parameters.
     */
    val cellTowers: List<CellTower>,

    /**
     * Mobile Network Code (MNC)
     */
    val homeMobileNetworkCode: Int? = null,
    /**
     * Mobile Country Code (MCC)
     */
    val homeMobileCountryCode: Int? = null
)
