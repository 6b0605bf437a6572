/*
 * Moves the map camera to fit a route geometry and publishes whether that route overview is active
 * through a stateful boolean channel. Attaching to a map keeps the camera and subscribes to its
 * behaviour changes. showRoute sets the flag to true, and any later behaviour that carries a
 * position clears it. Detaching closes both the camera and the subscription.
 */
package ru.alneria.sdk.navigation

import android.content.Context
import android.util.AttributeSet
import ru.alneria.sdk.MutableStatefulChannel
import ru.alneria.sdk.StatefulChannel
import ru.alneria.sdk.geometry.Geometry
import ru.alneria.sdk.map.Camera
import ru.alneria.sdk.map.CameraChangeReason
import ru.alneria.sdk.map.Map
import ru.alneria.sdk.map.MapControl
import ru.alneria.sdk.map.StyleZoomToTiltRelation
import ru.alneria.sdk.map.calcPosition
import ru.alneria.sdk.map.getPadding
import ru.alneria.sdk.map.statefulChanges

class ShowRouteControl @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : MapControl(context, attrs, defStyle) {
    val isRouteOverview: Boolean
        get() = isRouteOverviewChannel.value

    private val _isRouteOverviewChannel = MutableStatefulChannel(false)
    val isRouteOverviewChannel: StatefulChannel<Boolean> = _isRouteOverviewChannel

    private var camera: Camera? = null
    private val closeables =  mutableListOf<AutoCloseable>()

    override fun attachToMap(map: Map) {
        camera = map.camera.also { camera ->
            closeables += camera.statefulChanges(CameraChangeReason.BEHAVIOUR) { camera.behaviour }.connect {
                // Any positional camera behaviour ends the route overview
                if (it.position != null) {
                    _isRouteOverviewChannel.value = false
                }
            }
        }
    }

    override fun detachFromMap(map: Map) {
        camera?.close()
        camera = null
        closeables.forEach(AutoCloseable::close)
        closeables.clear()
    }

    /**
     * Does nothing, leaving the flag unchanged, unless the control is attached with both a camera
     * and a map view; the flag is set only after the camera move is issued.
     */
    fun showRoute(geometry: Geometry, styleZoomToTiltRelation: StyleZoomToTiltRelation?) {
        camera?.let { camera ->
            mapView?.let {
                val padding = getPadding(this, it)
                calcPosition(camera, geometry, styleZoomToTiltRelation, padding).let { position ->
                    camera.move(position.point, position.zoom, position.tilt, position.bearing)
                }
                _isRouteOverviewChannel.value = true
            }
        }
    }

    fun cancelRouteOverview() {
        // Does not touch the flag directly; any reset comes from the behaviour subscription set up
        // in attachToMap.
        camera?.behaviour = FollowControl.FOLLOW_BEHAVIOUR
    }

    /**
     * Sets the flag without moving the camera.
     */
    fun setRouteOverview(value: Boolean) {
        _isRouteOverviewChannel.value = value
    }
}
