/*
 * Feeds Android touch events into a MapGestureRecognizer and relays the gestures it recognizes to
 * a TouchEventsObserver. processMotionEvent copies every pointer of a MotionEvent into the
 * recognizer and then asks it to process them at the event time. A cancel action aborts
 * recognition instead. Observer callbacks are wired through signal connections kept in a list. The
 * drag callbacks set a shared flag, so resetRecognitionState cancels only while a drag is in
 * progress, and close releases the connections before closing the recognizer.
 */
package ru.alneria.sdk.map

import android.view.MotionEvent
import ru.alneria.sdk.Duration
import ru.alneria.sdk.ScreenPoint

/**
 * Default implementation of [MapGestureRecognitionEngineAdapter]
 */
internal class DefaultMapGestureRecognitionEngineAdapter(private val recognizer: MapGestureRecognizer) :
    MapGestureRecognitionEngineAdapter() {

    /**
     * Connection handles returned by the recognizer's signals; closing them detaches the currently
     * wired observer.
     */
    private val connections = mutableListOf<AutoCloseable>()
    /**
     * True between a dragBegin signal and the following dragEnd signal; resetRecognitionState
     * reads it.
     */
    private var processDragEvent = false

    private var touchEventsObserver: TouchEventsObserver? = null

    override fun processMotionEvent(event: MotionEvent): Boolean {
        when (event.action) {
            // A cancel aborts the gesture in progress and returns false without adding any touch
            // points.
            MotionEvent.ACTION_CANCEL -> {
                recognizer.`$cancel`()
                return false
            }
        }

        // Every pointer is added with its pointer id, so multi-touch gestures see all fingers on
        // each event; for example, a two-finger move adds two points before processing.
        for (idx in 0 until event.pointerCount) {
            recognizer.`$addTouchPoint`(getScreenPoint(event, idx), getTouchPointState(event, idx), event.getPointerId(idx).toLong())
        }
        // The event time in milliseconds becomes the timestamp, and the recognizer's result is
        // returned as the handled flag.
        return recognizer.`$processTouchEvent`(Duration.ofMilliseconds(event.eventTime))
    }

    override fun resetRecognitionState() {
        // Cancels only while a drag is active, so a reset outside a drag leaves the recognizer
        // untouched.
        if (processDragEvent) {
            recognizer.`$cancel`()
            processDragEvent = false
        }
    }

    override fun onDevicePpiChanged(devicePpi: DevicePpi) {
        recognizer.`$onDevicePpiChanged`(devicePpi)
    }

    override fun close() {
        // Connections are closed before the recognizer, so no callback reaches the observer after
        // this point.
        clearConnections()
        recognizer.close()
    }

    override fun setTouchEventsObserver(touchEventsObserver: TouchEventsObserver?) {
        // Old connections are dropped first, so at most one observer is wired at a time; passing
        // null only disconnects.
        clearConnections()
        if (touchEventsObserver != null) {
            connections.addAll(
                listOf(
                    recognizer.getTap().connect { touchEventsObserver.onTap(it) },
                    recognizer.getLongTouch().connect { touchEventsObserver.onLongTouch(it) },
                    recognizer.getDragBegin().connect { data: DragBeginData ->
                        processDragEvent = true
                        touchEventsObserver.onDragBegin(data)
                    },
                    recognizer.getDragMove().connect { touchEventsObserver.onDragMove(it) },
                    recognizer.getDragEnd().connect {
                        // Cleared before the observer is notified, so a reset triggered from
                        // onDragEnd does not cancel again.
                        processDragEvent = false
                        touchEventsObserver.onDragEnd()
                    })
            )
        }

        this.touchEventsObserver = touchEventsObserver
    }

    override fun gestureManager(): GestureManager {
        return recognizer.getGestureManager()
    }

    private fun clearConnections() {
        connections.forEach { it.close() }
        connections.clear()
    }

    private fun getScreenPoint(event: MotionEvent, idx: Int): ScreenPoint {
        return ScreenPoint(event.getX(idx), event.getY(idx))
    }
}
