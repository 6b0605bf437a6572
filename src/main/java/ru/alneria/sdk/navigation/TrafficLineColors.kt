/*
 * Packed ARGB colours used by createTrafficLineDrawable: one per speed category, plus the
 * empty-line and green background colours.
 */
package ru.alneria.sdk.navigation

import androidx.annotation.ColorInt

internal data class TrafficLineColors(
    @ColorInt val emptyTrafficLineColor: Int,
    @ColorInt val greenTrafficLineColor: Int,
    @ColorInt val undefinedSpeedColor: Int,
    @ColorInt val yellowSpeedColor: Int,
    @ColorInt val redSpeedColor: Int,
    @ColorInt val deepRedSpeedColor: Int,
    @ColorInt val deepGreenSpeedColor: Int,
    @ColorInt val orangeSpeedColor: Int,
)
