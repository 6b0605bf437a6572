/*
 * The parts of gesture handling around the recognizer: touch point states, the observer of
 * recognized gestures, the engine interface a custom recognizer implements, the adapter that
 * MapGestureRecognitionManager drives, and the sender through which an engine passes map events.
 */
package ru.alneria.sdk.map

import android.view.MotionEvent
import ru.alneria.sdk.NativeObject
import ru.alneria.sdk.ScreenPoint

enum class TouchPointState { PRESSED, MOVED, RELEASED }

/**
 * Pointer [index] is pressed or released when the action of [event] is about it, and moved
 * otherwise.
 */
fun getTouchPointState(event: MotionEvent, index: Int): TouchPointState = when {
    index != event.actionIndex -> TouchPointState.MOVED
    event.actionMasked == MotionEvent.ACTION_DOWN || event.actionMasked == MotionEvent.ACTION_POINTER_DOWN -> TouchPointState.PRESSED
    event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_POINTER_UP -> TouchPointState.RELEASED
    else -> TouchPointState.MOVED
}

class DragBeginData

/**
 * Receives the gestures recognized on the map.
 */
interface TouchEventsObserver {
    fun onTap(point: ScreenPoint)
    fun onLongTouch(point: ScreenPoint)
    fun onDragBegin(data: DragBeginData)
    fun onDragMove(point: ScreenPoint)
    fun onDragEnd()
}

/**
 * Sends events to the map.
 */
fun interface MapEventSender {
    fun sendEvent(event: Event)
}

class MapEventProcessor(private val map: Map) : MapEventSender {
    override fun sendEvent(event: Event) = map.`$processEvent`(event)
}

/**
 * A recognizer of the user's touches that moves the map through the events it sends.
 */
interface MapGestureRecognitionEngine : AutoCloseable {
    fun setMapEventSender(mapEventSender: MapEventSender)
    fun processMotionEvent(event: MotionEvent): Boolean
    fun resetRecognitionState()
    fun onDevicePpiChanged(devicePpi: DevicePpi)
}

/**
 * The engine in use for one map, as MapGestureRecognitionManager drives it.
 */
abstract class MapGestureRecognitionEngineAdapter : AutoCloseable {
    abstract fun processMotionEvent(event: MotionEvent): Boolean
    abstract fun resetRecognitionState()
    abstract fun onDevicePpiChanged(devicePpi: DevicePpi)
    abstract fun setTouchEventsObserver(touchEventsObserver: TouchEventsObserver?)
    abstract fun gestureManager(): GestureManager?
}

/**
 * Runs a custom engine that sends its events through [processor]; such an engine reports no
 * gestures to an observer and has no GestureManager.
 */
internal class CustomGestureRecognitionEngineAdapter(
    processor: MapEventProcessor,
    private val engine: MapGestureRecognitionEngine,
) : MapGestureRecognitionEngineAdapter() {
    init {
        engine.setMapEventSender(processor)
    }

    override fun processMotionEvent(event: MotionEvent) = engine.processMotionEvent(event)

    override fun resetRecognitionState() = engine.resetRecognitionState()

    override fun onDevicePpiChanged(devicePpi: DevicePpi) = engine.onDevicePpiChanged(devicePpi)

    override fun setTouchEventsObserver(touchEventsObserver: TouchEventsObserver?) {}

    override fun gestureManager(): GestureManager? = null

    override fun close() = engine.close()
}

class RotationGestureSettings(nativePtr: Long) : NativeObject(nativePtr)

class MultiTouchGestureSettings(nativePtr: Long) : NativeObject(nativePtr)

class ScalingRecognizeSettings

class TiltRecognizeSettings

class GestureActionEventCenter

class GestureActionMapPosition

class GestureActionTargetGeoPoint
