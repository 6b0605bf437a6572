/*
 * Forwards motion events, state resets and PPI changes to a default adapter built around the given
 * recognizer. It ignores any map event sender passed in and releases nothing on close.
 */
package ru.alneria.sdk.map

import android.view.MotionEvent

class ControllerGestureRecognitionEngine(
    recognizer: MapGestureRecognizer
) : MapGestureRecognitionEngine {

    private val delegate = DefaultMapGestureRecognitionEngineAdapter(
        recognizer = recognizer
    )

    override fun setMapEventSender(mapEventSender: MapEventSender) {
        // no-op
    }

    override fun processMotionEvent(event: MotionEvent) : Boolean {
        return delegate.processMotionEvent(event)
    }

    override fun resetRecognitionState() {
        delegate.resetRecognitionState()
    }

    override fun onDevicePpiChanged(devicePpi: DevicePpi) {
        delegate.onDevicePpiChanged(devicePpi)
    }

    override fun close() {
        // no-op
    }
}
