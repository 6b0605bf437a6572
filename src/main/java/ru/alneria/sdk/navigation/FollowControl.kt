/*
 * A map button that puts the camera into position-following. attachToMap installs a click handler
 * and a behaviour subscription on the camera, and stores the camera and its subscriptions in
 * closeables so that detachFromMap can release them in one pass. When the button is not hideable,
 * clicks switch between following with bearing and following without bearing (with the map turned
 * north), and the chosen mode is published through followBehaviourChannel. updateHideableBehavior
 * keeps one more subscription, cameraCloseable, that fades the button and sets its activated
 * state; it is rebuilt whenever isHideable changes and only takes effect once a map is attached.
 */
package ru.alneria.sdk.navigation

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import ru.alneria.sdk.MutableStatefulChannel
import ru.alneria.sdk.R
import ru.alneria.sdk.StatefulChannel
import ru.alneria.sdk.map.CameraBehaviour
import ru.alneria.sdk.map.CameraChangeReason
import ru.alneria.sdk.map.CameraState
import ru.alneria.sdk.map.FollowBearing
import ru.alneria.sdk.map.FollowPosition
import ru.alneria.sdk.map.FollowStyleZoom
import ru.alneria.sdk.map.FollowTilt
import ru.alneria.sdk.map.Map
import ru.alneria.sdk.map.MapControl
import ru.alneria.sdk.map.RotateMapToNorthEvent
import ru.alneria.sdk.map.statefulChanges
import ru.alneria.sdk.ui.FadeAnimator

internal class FollowControl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : MapControl(context, attrs, defStyle) {

    /**
     * Both behaviours follow zoom and tilt and differ only in FollowBearing, and the click handler
     * compares against these exact instances with ==.
     */
    companion object {
        // Doesn't change bearing of the camera to follow bearing of location
        internal val FOLLOW_BEHAVIOUR_WITHOUT_BEARING = CameraBehaviour(
            FollowPosition(
                FollowBearing.OFF,
                FollowStyleZoom.ON
            ),
            FollowTilt.ON
        )

        // Does change bearing of the camera to follow bearing of location
        internal val FOLLOW_BEHAVIOUR = CameraBehaviour(
            FollowPosition(
                FollowBearing.ON,
                FollowStyleZoom.ON
            ),
            FollowTilt.ON
        )
    }

    private var attachedMap: Map? = null
    private val closeables = mutableListOf<AutoCloseable>()

    /**
     * Holds the mode last chosen by a click and starts as FOLLOW_BEHAVIOUR; clicks update it, but
     * camera changes from other sources never do.
     */
    private val _followBehaviourChannel = MutableStatefulChannel(FOLLOW_BEHAVIOUR)
    internal val followBehaviourChannel: StatefulChannel<CameraBehaviour> = _followBehaviourChannel

    private val control: ImageButton

    /**
     * Repeated assignments are ignored. The subscription is rebuilt before the field is stored,
     * and while no map is attached the rebuild does nothing; attachToMap then applies the stored
     * value.
     */
    internal var isHideable = true
        set(value) {
            if (field == value) {
                return
            }

            updateHideableBehavior(value)
            field = value
        }
    private var cameraCloseable: AutoCloseable? = null

    private val followFadeAnimator: FadeAnimator
    private val fadeAnimator: FadeAnimator

    init {
        inflate(context, R.layout.dgis_navigator_follow_control, this)

        // Relies on the inflated layout having the ImageButton as its first child, otherwise the
        // cast throws.
        val control = getChildAt(0) as ImageButton
        // The button starts hidden at runtime but stays visible in the layout editor;
        // followFadeAnimator controls it afterwards.
        if (!control.isInEditMode) {
            control.visibility = View.INVISIBLE
        }
        this.control = control

        followFadeAnimator =
            FadeAnimator(control)
        fadeAnimator =
            FadeAnimator(control)
    }

    override fun attachToMap(map: Map) {
        attachedMap = map
        val camera = map.camera

        control.setOnClickListener {
            when {
                // The && binds tighter than ||. Example: not hideable, channel holds
                // FOLLOW_BEHAVIOUR, camera FREE with a follow position, so the second branch runs;
                // on the next click the channel holds the no-bearing mode, so this branch restores
                // FOLLOW_BEHAVIOUR. It also runs whenever the camera is not FREE or has no follow
                // position.
                !isHideable && _followBehaviourChannel.value == FOLLOW_BEHAVIOUR_WITHOUT_BEARING || // двойной клик
                    !isFollowPositionMode(camera.state, camera.behaviour) // первый клик
                -> {
                    _followBehaviourChannel.value = FOLLOW_BEHAVIOUR
                    camera.behaviour = FOLLOW_BEHAVIOUR
                }

                // кнопка не скрывается: переключаемся на следование без поворота и поворачиваем карту на север
                !isHideable -> {
                    // Only the channel and the map's rotation change here; camera.behaviour is
                    // left untouched.
                    _followBehaviourChannel.value = FOLLOW_BEHAVIOUR_WITHOUT_BEARING
                    map.`$processEvent`(RotateMapToNorthEvent())
                }

                else -> camera.behaviour = FOLLOW_BEHAVIOUR
            }
        }

        // The camera is closed on detach together with the subscriptions.
        closeables += camera
        // Whenever the camera behaviour becomes the no-bearing one, whatever set it, the map is
        // rotated north.
        closeables += camera.statefulChanges(CameraChangeReason.BEHAVIOUR) { camera.behaviour }
            .connect {
                if (it == FOLLOW_BEHAVIOUR_WITHOUT_BEARING) {
                    map.`$processEvent`(RotateMapToNorthEvent())
                }
            }

        // Applies the current isHideable now that attachedMap is set, because a setter call made
        // before attachment had no camera to subscribe to.
        updateHideableBehavior(isHideable)
    }

    override fun detachFromMap(map: Map) {
        attachedMap = null
        control.setOnClickListener(null)
        closeables.forEach { it.close() }
        closeables.clear()
    }

    private fun updateHideableBehavior(value: Boolean) {
        // Drops the previous listener so that at most one visibility subscription is active;
        // removing it from closeables keeps the list from growing with each toggle.
        cameraCloseable?.close()
        closeables.remove(cameraCloseable)
        cameraCloseable = attachedMap?.camera?.statefulChanges(CameraChangeReason.BEHAVIOUR) { attachedMap?.camera?.behaviour }
            ?.connect {
                it ?: return@connect
                val isFollow = it == FOLLOW_BEHAVIOUR
                // Example: hideable with FOLLOW_BEHAVIOUR hides the button, while any other
                // behaviour shows it; not hideable always shows it. Only the full follow mode
                // counts as activated.
                followFadeAnimator.setVisible(!value || !isFollow)
                control.isActivated = isFollow
            }
        cameraCloseable ?.let { closeables += it }
    }

    // Камера свободна, а поведение следования за позицией задано
    private fun isFollowPositionMode(
        state: CameraState,
        behaviour: CameraBehaviour
    ) = state == CameraState.FREE && behaviour.position != null
}
