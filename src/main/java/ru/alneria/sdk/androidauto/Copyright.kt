/*
 * The copyright logo that the renderer draws over the car map: the logo of the map's product type,
 * none while the map hides it, placed in the chosen corner of the host's screen.
 */
package ru.alneria.sdk.androidauto

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.util.Size
import androidx.core.graphics.drawable.toBitmap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

import ru.alneria.sdk.R
import ru.alneria.sdk.map.ProductType

internal class Copyright(private val context: Context) {
    private val bitmap = MutableStateFlow<Bitmap?>(null)
    private val point = MutableStateFlow(Point())
    val copyrightBitmap: StateFlow<Bitmap?> = bitmap
    // Top-left corner of the logo on the host's surface, in pixels.
    val rendererPosition: StateFlow<Point> = point

    var screenSize = Size(0, 0)
        set(value) { field = value; update() }
    var hidden = false
        set(value) { field = value; update() }
    var productType = ProductType.DGIS
        set(value) { field = value; update() }
    var position = CopyrightPosition.BOTTOM_LEFT
        set(value) { field = value; update() }

    init { update() }

    private fun update() {
        val logo = if (hidden) null else context.getDrawable(
            if (productType == ProductType.DGIS) R.drawable.dgis_ic_2gis else R.drawable.dgis_ic_urbi
        )?.toBitmap()
        val width = logo?.width ?: 0
        val height = logo?.height ?: 0
        val right = position == CopyrightPosition.TOP_RIGHT || position == CopyrightPosition.BOTTOM_RIGHT
        val bottom = position == CopyrightPosition.BOTTOM_LEFT || position == CopyrightPosition.BOTTOM_RIGHT
        point.value = Point(if (right) screenSize.width - width else 0, if (bottom) screenSize.height - height else 0)
        bitmap.value = logo
    }
}
