/*
 * Base of the views of the add-event overlay. Each binds to an AddRoadEventCardModel and keeps its
 * subscriptions in closeables, which are released on a new model and when the view leaves the
 * window.
 */
package ru.alneria.sdk.road_events

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

public abstract class AddRoadEventControl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    protected val closeables: MutableList<AutoCloseable> = mutableListOf()

    public fun setModel(model: AddRoadEventCardModel) {
        detachFromModel()
        attachToModel(model)
    }

    protected abstract fun attachToModel(model: AddRoadEventCardModel)

    protected open fun detachFromModel() {
        closeables.forEach { it.close() }
        closeables.clear()
    }

    override fun onDetachedFromWindow() {
        detachFromModel()
        super.onDetachedFromWindow()
    }
}
