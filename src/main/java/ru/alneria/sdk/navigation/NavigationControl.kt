/*
 * Base of the views that show the navigation state: setting model hands it to attachToModel, and
 * closeables holds the subscriptions the control opens on it.
 */
package ru.alneria.sdk.navigation

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

public abstract class NavigationControl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : FrameLayout(context, attrs, defStyle) {
    protected val closeables: MutableList<AutoCloseable> = mutableListOf()

    public var model: Model? = null
        set(value) {
            field = value
            value?.let { attachToModel(it) }
        }

    protected abstract fun attachToModel(model: Model)
}
