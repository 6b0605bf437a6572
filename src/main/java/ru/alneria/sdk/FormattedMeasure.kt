/*
 * A distance or a duration ready for display as a number and its unit, e.g. "2.5" and "km".
 */
package ru.alneria.sdk

import kotlin.math.roundToLong

data class FormattedMeasure(val value: String, val unit: String)

/**
 * Below 1 km in whole meters; below 10 km in kilometers with one decimal; beyond, whole
 * kilometers.
 */
fun formatMeters(meters: Int, context: android.content.Context): FormattedMeasure = when {
    meters < 1000 -> FormattedMeasure(meters.toString(), context.getString(R.string.dgis_m__meters))
    meters < 10000 -> FormattedMeasure(String.format("%.1f", meters / 1000.0), context.getString(R.string.dgis_km))
    else -> FormattedMeasure((meters / 1000.0).roundToLong().toString(), context.getString(R.string.dgis_km))
}

/**
 * Below an hour in whole minutes, else as hours and minutes (1:05). A negative duration has no
 * display form.
 */
fun Duration.toFormattedMeasure(context: android.content.Context): FormattedMeasure? {
    if (milliseconds < 0) return null
    val minutes = (milliseconds / 60000.0).roundToLong()
    return if (minutes < 60) FormattedMeasure(minutes.toString(), context.getString(R.string.dgis_min))
    else FormattedMeasure(String.format("%d:%02d", minutes / 60, minutes % 60), context.getString(R.string.dgis_h))
}
