/*
 * View-based control that, while attached, keeps the camera padding in line with this view's
 * layout relative to the map view. It does this through a global layout listener. On detach it
 * puts back the padding saved at attach and closes the camera handle it held.
 */
package ru.alneria.sdk.map

import android.content.Context
import android.util.AttributeSet
import android.view.ViewTreeObserver

class MapPaddingControl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : MapControl(context, attrs, defStyle), ViewTreeObserver.OnGlobalLayoutListener {

    private var prevPadding: Padding? = null
    private var camera: Camera? = null

    override fun attachToMap(map: Map) {
        viewTreeObserver.addOnGlobalLayoutListener(this)

        val camera = map.camera
        // Saved before the first applyPadding, so detach can restore the camera's original
        // padding.
        prevPadding = camera.padding
        applyPadding(camera)

        this.camera = camera
    }

    override fun detachFromMap(map: Map) {
        viewTreeObserver.removeOnGlobalLayoutListener(this)

        // A null camera means the control is not attached, so only the listener removal happens.
        camera?.let {
            prevPadding?.let { p -> it.padding = p }
            camera = null
            prevPadding = null

            it.close()
        }
    }

    override fun onGlobalLayout() {
        // Runs on every layout pass and does nothing once detached.
        camera?.let(::applyPadding)
    }

    private fun applyPadding(camera: Camera) {
        // Leaves the padding unchanged while no map view is available.
        mapView?.let { camera.padding = getPadding(this, it) }
    }

}
