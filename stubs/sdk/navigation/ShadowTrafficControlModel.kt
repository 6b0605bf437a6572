/*
 * Stand-in for the native traffic button model: the traffic layer starts off, a click switches it
 * on or off; the stand-in has no traffic data, so there is no score.
 */
package stubs.sdk.navigation

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import ru.alneria.sdk.MutableStatefulChannel
import ru.alneria.sdk.NativeObject
import ru.alneria.sdk.map.Map
import ru.alneria.sdk.traffic.TrafficControlState
import ru.alneria.sdk.traffic.TrafficControlStatus
import stubs.sdk.NativeHeap

@Implements(className = "ru.alneria.sdk.traffic.TrafficControlModel")
class ShadowTrafficControlModel {
    @RealObject private lateinit var real: NativeObject

    private val state: MutableStatefulChannel<TrafficControlState> get() = NativeHeap.of(real)

    @Implementation fun _stateChannel() = state

    @Implementation fun _state() = state.value

    @Implementation
    fun onClicked() {
        val on = state.value.status == TrafficControlStatus.ENABLED
        state.value = TrafficControlState(if (on) TrafficControlStatus.DISABLED else TrafficControlStatus.ENABLED, null)
    }

    companion object {
        @JvmStatic
        @Implementation
        fun _constructor(map: Map): Long = NativeHeap.put(MutableStatefulChannel(TrafficControlState(TrafficControlStatus.DISABLED, null)))
    }
}
