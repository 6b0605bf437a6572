/*
 * Wraps a native traffic jam detector. Every property read calls native code and returns either
 * the current TrafficJamInfo or a stateful channel of its updates.
 */
package ru.alneria.sdk.navigation

import ru.alneria.sdk.NativeObject
import ru.alneria.sdk.StatefulChannel

class TrafficJamDetector(nativePtr: Long) : NativeObject(nativePtr) {
    val trafficJamInfoChannel: StatefulChannel<TrafficJamInfo>
        get() = _trafficJamInfoChannel()
    val trafficJamInfo: TrafficJamInfo
        get() = _trafficJamInfo()

    private external fun _trafficJamInfoChannel(): StatefulChannel<TrafficJamInfo>
    private external fun _trafficJamInfo(): TrafficJamInfo

    companion object
}
