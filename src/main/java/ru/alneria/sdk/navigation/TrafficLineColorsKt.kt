/*
 * Renders traffic speed entries as a vertical bitmap one pixel wide, with the route start at the
 * bottom. Every pixel starts green. Each non-green speed layer is then painted over it in a fixed
 * order, so later layers win where ranges overlap. Cancellation is checked before each layer and
 * before the bitmap is built; a cancelled coroutine gets null.
 */
@file:JvmName("TrafficLineColorsKt")

package ru.alneria.sdk.navigation

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable

import androidx.annotation.ColorInt

import kotlin.coroutines.coroutineContext
import kotlin.math.ceil

import kotlinx.coroutines.isActive

import ru.alneria.sdk.routing.TrafficSpeedColor
import ru.alneria.sdk.routing.TrafficSpeedColorRouteLongEntry
import ru.alneria.sdk.ui.dp

/**
 * Suspend-функция, отрисовывающая полосу трафика по уже готовым цветам.
 */
internal suspend fun createTrafficLineDrawable(
    context: Context,
    height: Int,
    routeLength: Double,
    entries: List<TrafficSpeedColorRouteLongEntry>,
    colors: TrafficLineColors,
): Drawable? {
    if (height == 0) {
        return null
    }
    // A zero height leaves nothing to draw, and a zero route length would turn the pixel positions
    // below into infinities or NaN.
    if (routeLength == 0.0) {
        return null
    }
    if (entries.isEmpty()) {
        // With no entries, the whole line takes the empty colour.
        return ColorDrawable(colors.emptyTrafficLineColor)
    }
    val minStroke = dp(context, 2)
    // Pixels that no layer covers stay green.
    val pixels = IntArray(height) { colors.greenTrafficLineColor }

    // Порядок данный в списке команд имеет значение, если его поменять, на композиции линии могут произойти визуальные артефакты
    val layers = listOf(
        LayerSpec(TrafficSpeedColor.UNDEFINED, colors.undefinedSpeedColor),
        LayerSpec(TrafficSpeedColor.YELLOW, colors.yellowSpeedColor),
        LayerSpec(TrafficSpeedColor.RED, colors.redSpeedColor),
        LayerSpec(TrafficSpeedColor.DEEP_RED, colors.deepRedSpeedColor),
        LayerSpec(TrafficSpeedColor.DEEP_GREEN, colors.deepGreenSpeedColor),
        LayerSpec(TrafficSpeedColor.ORANGE, colors.orangeSpeedColor),
    )
    for (layer in layers) {
        if (!coroutineContext.isActive) {
            return null
        }
        for (entry in entries) {
            if (entry.value != layer.type) {
                continue
            }
            // Entry distances are in millimetres, so routeLength must use the same unit.
            val start = entry.point.distance.millimeters
            val end = start + entry.length.millimeters

            // Example: with routeLength 1000, height 100 and an entry starting at 250 of length 5,
            // startPx is 25 and endPx is ceil(25.5) = 26. With a minStroke of 4, endPx becomes 29,
            // so rows 25 to 29 are filled.
            val startPx = ((start / routeLength) * height).toInt().coerceIn(0, height - 1)
            var endPx = ceil((end / routeLength) * height).toInt()

            // Short segments are widened to minStroke pixels so they stay visible.
            if (endPx - startPx < minStroke) {
                endPx = startPx + minStroke
            }
            // Segments running past the route end stop at the top pixel.
            endPx = endPx.coerceIn(0, height - 1)

            if (startPx <= endPx) {
                var i = startPx
                while (i <= endPx) {
                    // Начало маршрута рисуется внизу полосы
                    pixels[height - 1 - i] = layer.color
                    i++
                }
            }
        }
    }
    if (!coroutineContext.isActive) {
        return null
    }

    val bitmap = Bitmap.createBitmap(1, height, Bitmap.Config.ARGB_8888)
    bitmap.setPixels(pixels, 0, 1, 0, 0, 1, height)
    return BitmapDrawable(context.resources, bitmap)
}

/**
 * Pairs a speed category with the colour used to paint its entries.
 */
private data class LayerSpec(
    val type: TrafficSpeedColor,
    @ColorInt val color: Int,
)
