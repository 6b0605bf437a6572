/*
 * Model of the traffic button: the native model follows the map's traffic layer and its score,
 * and a click turns the layer on or off.
 */
package ru.alneria.sdk.traffic

import ru.alneria.sdk.NativeObject
import ru.alneria.sdk.StatefulChannel
import ru.alneria.sdk.map.Map

public class TrafficControlModel(nativePtr: Long) : NativeObject(nativePtr) {
    public constructor(map: Map) : this(_constructor(map))

    public val stateChannel: StatefulChannel<TrafficControlState>
        get() = _stateChannel()

    public val state: TrafficControlState
        get() = _state()

    public external fun onClicked()

    private external fun _stateChannel(): StatefulChannel<TrafficControlState>

    private external fun _state(): TrafficControlState

    public companion object {
        @JvmStatic
        private external fun _constructor(map: Map): Long
    }
}

/** Состояние кнопки пробок и балл пробок, если он известен. */
public data class TrafficControlState(val status: TrafficControlStatus, val score: Int?)

public enum class TrafficControlStatus { ENABLED, DISABLED, HIDDEN, LOADING }
