/*
 * Dash pattern for a polygon outline, with 5-logical-pixel dashes separated by 2-logical-pixel
 * gaps unless overridden.
 */
package ru.alneria.sdk.map

/**
 * Настройки отображения пунктирной границы полигона.
 *
 * @param dashLength Длина сегмента пунктирной линии
 * @param dashSpaceLength Длина промежутка между сегментами пунктирной линии
 */
data class DashedPolygonOptions(
    val dashLength: LogicalPixel = LogicalPixel(5.0f),
    val dashSpaceLength: LogicalPixel = LogicalPixel(2.0f)
) {
    companion object
}
