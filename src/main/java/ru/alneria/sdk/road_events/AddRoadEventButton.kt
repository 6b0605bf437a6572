/*
 * The send button of the add-event overlay: sends the event that the card describes, and is enabled
 * only while the model allows sending.
 */
package ru.alneria.sdk.road_events

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import ru.alneria.sdk.R

public class AddRoadEventButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AddRoadEventControl(context, attrs, defStyle) {
    private val button = Button(context).also {
        it.setText(R.string.dgis_add_road_event_send)
        addView(it)
    }

    override fun attachToModel(model: AddRoadEventCardModel) {
        button.setOnClickListener { model.onSendClicked() }
        closeables.add(model.canSendChannel.connect { button.isEnabled = it })
    }
}
