/*
 * An Android FrameLayout base for controls that work with a map. It keeps the map chosen by
 * bindToMap apart from the map actually handed to the subclass. attachToMap runs only while the
 * view is in a window, not in edit mode, and only when no map is attached yet. detachFromMap runs
 * on unbind, on rebind to another map, or on leaving the window, so every attachToMap is matched
 * by one detachFromMap.
 */
package ru.alneria.sdk.map

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * Base class for custom views that attach SDK behavior to a map instance.
 */
public abstract class MapControl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : FrameLayout(context, attrs, defStyle) {
    /**
     * The map chosen by the caller; it stays set while the view is out of a window.
     */
    private var boundMap: Map? = null
    /**
     * The map currently handed to the subclass; it is non-null only between attachToMap and
     * detachFromMap.
     */
    private var attachedMap: Map? = null

    protected var mapView: View? = null
        private set

    /**
     * Привязывает карту контроллера и view.
     *
     * @param controller контроллер, карта которого привязывается.
     * @param mapView view, отображающий эту карту.
     */
    public fun bindToMap(controller: MapController, mapView: View) {
        bindToMap(controller.map, mapView)
    }

    /**
     * Привязывает [Map] и view.
     *
     * @param map SDK-карта, полученная из [MapController].
     * @param mapView view, отображающий эту карту.
     */
    public fun bindToMap(map: Map, mapView: View) {
        // Binding the same map and view again does not detach first; it only retries the attach,
        // for example after the view has entered a window.
        if (boundMap === map && this.mapView === mapView) {
            attachBoundMap()
            return
        }

        // Unbinding first means the previous map gets its detachFromMap call before it is
        // replaced.
        unbindFromMap()
        boundMap = map
        this.mapView = mapView
        attachBoundMap()
    }

    /**
     * Отвязывает карту и view.
     */
    public fun unbindFromMap() {
        detachBoundMap()
        boundMap = null
        mapView = null
    }

    /**
     * Предоставляет подклассам текущую привязанную карту.
     *
     * @param map SDK-карта, привязанная в данный момент.
     */
    protected abstract fun attachToMap(map: Map)

    /**
     * Позволяет подклассам освобождать ресурсы при смене или отсоединении карты.
     *
     * @param map SDK-карта, которая отсоединяется.
     */
    protected abstract fun detachFromMap(map: Map)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attachBoundMap()
    }

    override fun onDetachedFromWindow() {
        // The subclass is detached before the framework's own detach work runs.
        detachBoundMap()
        super.onDetachedFromWindow()
    }

    private fun attachBoundMap() {
        // All three conditions must hold, and the attachedMap check stops a second attachToMap
        // without a detach in between.
        if (!isAttachedToWindow || isInEditMode || attachedMap != null) return

        val map = boundMap ?: return
        attachedMap = map
        attachToMap(map)
    }

    private fun detachBoundMap() {
        val map = attachedMap ?: return
        // detachFromMap is called before attachedMap is cleared, so the subclass still sees a
        // consistent state while it releases resources.
        detachFromMap(map)
        attachedMap = null
    }
}
