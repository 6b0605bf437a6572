/*
 * Native-backed observer built for a Map together with a MapGestureRecognizer. It publishes,
 * through channels, the rendered objects found under taps and long touches. Each event carries a
 * list, so one gesture can report several objects.
 */
package ru.alneria.sdk.map

import kotlin.jvm.JvmStatic

import ru.alneria.sdk.Channel
import ru.alneria.sdk.NativeObject

class MapRenderedObjectObserver(nativePtr: Long) : NativeObject(nativePtr) {
    private external fun _objectTapped(): Channel<List<RenderedObjectInfo>>
    fun getObjectTapped(): Channel<List<RenderedObjectInfo>> = _objectTapped()

    private external fun _objectLongTouched(): Channel<List<RenderedObjectInfo>>
    fun getObjectLongTouched(): Channel<List<RenderedObjectInfo>> = _objectLongTouched()

    companion object {
        @JvmStatic external fun `$create`(
            map: Map,
            recognizer: MapGestureRecognizer
        ): MapRenderedObjectObserver
    }
}
