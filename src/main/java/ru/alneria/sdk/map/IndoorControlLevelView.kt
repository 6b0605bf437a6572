/*
 * One row of IndoorControl: the level name, filled while the level is active and coloured while it
 * is marked.
 */
package ru.alneria.sdk.map

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import androidx.core.content.ContextCompat
import ru.alneria.sdk.R

internal class IndoorControlLevelView(context: Context) : TextView(context) {
    private var active = false
    private var marked = false

    init {
        gravity = Gravity.CENTER
        updateColors()
    }

    fun setLevelName(name: String) {
        text = name
    }

    fun setIsActive(active: Boolean) {
        this.active = active
        isSelected = active
        updateColors()
    }

    fun setIsMarked(marked: Boolean) {
        this.marked = marked
        updateColors()
    }

    // An active row shows white text on the accent, whether marked or not.
    private fun updateColors() {
        setBackgroundColor(if (active) ContextCompat.getColor(context, R.color.dgis_indoor_level_active) else Color.TRANSPARENT)
        setTextColor(ContextCompat.getColor(context, when {
            active -> R.color.dgis_indoor_level_active_text
            marked -> R.color.dgis_indoor_level_marked
            else -> R.color.dgis_indoor_level_text
        }))
    }
}
