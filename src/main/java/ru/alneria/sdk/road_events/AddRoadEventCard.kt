/*
 * The card of the add-event overlay: the event type to choose, the lanes (shown only for the types
 * that take them) and the description, each passed to the model and shown as the model holds it.
 */
package ru.alneria.sdk.road_events

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.widget.doAfterTextChanged
import java.util.EnumSet
import ru.alneria.sdk.R

/**
 * The child views are built once, in the constructor. attachToModel then ties them to a model:
 * clicks and text go to the model, and the model's channels set the checks and the lane row's
 * visibility.
 */
public class AddRoadEventCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AddRoadEventControl(context, attrs, defStyle) {
    /**
     * Null until attachToModel, and null again once the closeables are closed. The click and text
     * handlers use model?., so input during those times is dropped.
     */
    private var model: AddRoadEventCardModel? = null
    private val typeNames = resources.getStringArray(R.array.dgis_road_event_types)
    private val typeButtons = RoadEventType.entries.map { type ->
        RadioButton(context).apply {
            // The type names are looked up by ordinal. The string array must list at least as many
            // names as RoadEventType has entries, in the same order; a shorter array throws here,
            // during construction.
            text = typeNames[type.ordinal]
            setOnClickListener { model?.onEventTypeClicked(type) }
        }
    }
    private val laneBoxes = Lane.entries.map { lane ->
        CheckBox(context).apply {
            // Each box is labelled with the UI string of a set holding only its own lane.
            text = EnumSet.of(lane).toUiString(context)
            setOnClickListener { model?.onLaneClicked(lane) }
        }
    }
    /**
     * Kept as a field so attachToModel can hide the whole row of lanes at once.
     */
    private val laneRow = LinearLayout(context).apply { laneBoxes.forEach(::addView) }
    private val description = EditText(context).apply {
        setHint(R.string.dgis_add_road_event_description)
        // This also fires when setText runs in attachToModel, and model is still null at that
        // point.
        doAfterTextChanged { model?.onDescriptionEntered(it.toString()) }
    }

    init {
        setBackgroundColor(Color.WHITE)
        addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(RadioGroup(context).apply { typeButtons.forEach(::addView) })
            addView(laneRow)
            addView(description)
        })
    }

    override fun attachToModel(model: AddRoadEventCardModel) {
        // The text is set before model is assigned, so the listener above does not send the model
        // its own description back. The description channel is read only once here and is not
        // connected.
        description.setText(model.descriptionChannel.value)
        this.model = model
        closeables.add(AutoCloseable { this.model = null })
        // Checking one button lets the RadioGroup uncheck the others, since every button is a
        // direct child of that group.
        closeables.add(model.eventTypeChannel.connect { type -> typeButtons[type.ordinal].isChecked = true })
        closeables.add(model.canSelectLanesChannel.connect { laneRow.visibility = if (it) View.VISIBLE else View.GONE })
        // Every lane box is set on each update, so lanes that were dropped from the set are
        // unchecked rather than left checked from earlier.
        closeables.add(model.lanesChannel.connect { chosen -> Lane.entries.forEach { laneBoxes[it.ordinal].isChecked = it in chosen } })
    }
}
