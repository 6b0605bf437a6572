/*
 * Kotlin wrapper over a native gesture recognizer created for a Map through `$create`. It exposes
 * channels for taps, long touches and drag begin, move and end, plus a GestureManager. It accepts
 * touch points, timestamped processing, cancellation and device PPI updates. Every member forwards
 * straight to a native function.
 */
package ru.alneria.sdk.map

import kotlin.jvm.JvmStatic

import ru.alneria.sdk.Channel
import ru.alneria.sdk.Duration
import ru.alneria.sdk.NativeObject
import ru.alneria.sdk.ScreenPoint

class MapGestureRecognizer(nativePtr: Long) : NativeObject(nativePtr) {
    private external fun _dragBegin(): Channel<DragBeginData>
    /**
     * Each getter calls its native accessor on every call and caches nothing.
     */
    fun getDragBegin(): Channel<DragBeginData> = _dragBegin()

    private external fun _dragEnd(): Channel<Boolean>
    fun getDragEnd(): Channel<Boolean> = _dragEnd()

    private external fun _dragMove(): Channel<ScreenPoint>
    fun getDragMove(): Channel<ScreenPoint> = _dragMove()

    private external fun _gestureManager(): GestureManager
    fun getGestureManager(): GestureManager = _gestureManager()

    external fun `$cancel`()

    private external fun _longTouch(): Channel<ScreenPoint>
    fun getLongTouch(): Channel<ScreenPoint> = _longTouch()

    private external fun _tap(): Channel<ScreenPoint>
    fun getTap(): Channel<ScreenPoint> = _tap()

    external fun `$processTouchEvent`(timestamp: Duration): Boolean

    external fun `$addTouchPoint`(point: ScreenPoint, state: TouchPointState, id: Long)

    external fun `$onDevicePpiChanged`(devicePpi: DevicePpi)

    companion object {
        @JvmStatic external fun `$create`(map: Map): MapGestureRecognizer
    }
}
