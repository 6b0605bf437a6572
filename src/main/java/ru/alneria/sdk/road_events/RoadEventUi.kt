/*
 * Turns road event data into what the card and the marker show: texts, the marker image of each
 * event type and the event's photo scaled to the card.
 */
package ru.alneria.sdk.road_events

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.format.DateUtils
import java.net.URL
import java.util.EnumSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.alneria.sdk.R
import ru.alneria.sdk.ScreenSize
import ru.alneria.sdk.TimePoint

internal fun toMarkerImage(type: RoadEventType): Int = when (type) {
    RoadEventType.ACCIDENT -> R.drawable.dgis_road_event_marker_accident
    RoadEventType.ROAD_WORKS -> R.drawable.dgis_road_event_marker_road_works
    RoadEventType.CAMERA -> R.drawable.dgis_road_event_marker_camera
    RoadEventType.COMMENT -> R.drawable.dgis_road_event_marker_comment
    RoadEventType.ROAD_RESTRICTION -> R.drawable.dgis_road_event_marker_road_restriction
    RoadEventType.OTHER -> R.drawable.dgis_road_event_marker_other
}

/** Names of the lanes, e.g. "left, right"; empty for none. */
internal fun EnumSet<Lane>.toUiString(context: Context): String = joinToString(", ") {
    context.getString(
        when (it) {
            Lane.LEFT -> R.string.dgis_road_event_lane_left
            Lane.MIDDLE -> R.string.dgis_road_event_lane_middle
            Lane.RIGHT -> R.string.dgis_road_event_lane_right
        }
    )
}

internal fun TimePoint.toUiString(context: Context): String = DateUtils.formatDateTime(
    context, epochMilliseconds, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME
)

internal fun RoadEvent.Schedule.toUiString(context: Context): String =
    "${start.toUiString(context)} – ${finish.toUiString(context)}"

internal fun RoadEvent.Author.toUiString(): String = name.trim()

/** Loads the event's photo, if it has one, scaled to [size] into the card's photo channel. */
internal suspend fun loadPhotoCoroutine(event: RoadEvent, size: ScreenSize, model: RoadEventCardModel) {
    val url = event.photoUrl ?: return
    val photo = withContext(Dispatchers.IO) {
        runCatching { URL(url).openStream().use { BitmapFactory.decodeStream(it) } }.getOrNull()
    } ?: return
    model._photoChannel.value = Bitmap.createScaledBitmap(photo, size.width, size.height, true)
}
