/*
 * View helpers: density-independent pixels, layout parameters given in dp, and a text view that
 * hides itself when it has no text.
 */
package ru.alneria.sdk.ui

import android.content.Context
import android.view.ViewGroup
import android.view.View
import android.widget.TextView
import kotlin.math.roundToInt

fun dp(context: Context, value: Int): Int = (value * context.resources.displayMetrics.density).roundToInt()

/**
 * Positive sizes are in dp; MATCH_PARENT and WRAP_CONTENT pass through.
 */
fun layoutParams(
    context: Context,
    width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    marginTop: Int = 0,
    marginEnd: Int = 0,
): ViewGroup.MarginLayoutParams {
    fun size(value: Int) = if (value > 0) dp(context, value) else value
    return ViewGroup.MarginLayoutParams(size(width), size(height)).apply {
        topMargin = dp(context, marginTop)
        this.marginEnd = dp(context, marginEnd)
    }
}

fun TextView.setTextAndVisibility(text: CharSequence?) {
    this.text = text
    visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
}
