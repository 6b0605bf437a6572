/*
 * Draws the add-event marker image over the map, driven by an AddRoadEventCardModel. Once
 * attached, it changes the icon whenever the event type changes and moves itself so the image's
 * bottom centre sits on the model's marker position. The image stays hidden until the first
 * position arrives and is hidden again on detach. Subscriptions are kept in the inherited
 * closeables list.
 */
package ru.alneria.sdk.road_events

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import ru.alneria.sdk.R
import ru.alneria.sdk.platform.DirectUiThreadExecutor

/**
 * Контрол, визуализирующий маркер местоположения события, которое требуется создать на дорожной сети.
 *
 * Корректная работа требует связки с моделью [AddRoadEventCardModel].
 *
 * @param context Контекст.
 * @param attrs Набор стандартных атрибутов разметки.
 * @param defStyle Номер стиля по умолчанию.
 */
public class AddRoadEventMarker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AddRoadEventControl(context, attrs, defStyle) {
    private val imageView: ImageView

    init {
        FrameLayout.inflate(context, R.layout.dgis_add_road_event_marker, /* parent = */ this)
        imageView = findViewById(R.id.dgisAddRoadEventMarker)
        // Hidden until a marker position arrives, so it never appears at the default spot.
        imageView.visibility = View.INVISIBLE
    }

    override fun attachToModel(model: AddRoadEventCardModel) {
        closeables.add(
            model.eventTypeChannel.connect(
                DirectUiThreadExecutor
            ) {
                // The icon follows the event type currently selected in the model.
                imageView.setImageResource(toMarkerImage(it))
            }
        )

        closeables.add(
            model.markerPositionChannel.connect {
                // Shifting by half the width and the full height puts the image's bottom centre on
                // the point. For example, point (500, 800) with a 40×60 image gives a translation
                // of (480, 740).
                translationX = it.x - imageView.width * 0.5f
                translationY = it.y - imageView.height
                imageView.visibility = View.VISIBLE
            }
        )
    }

    override fun detachFromModel() {
        super.detachFromModel()
        // Hidden after the subscriptions are released, so a position that no longer updates stays
        // hidden.
        imageView.visibility = View.INVISIBLE
    }
}
