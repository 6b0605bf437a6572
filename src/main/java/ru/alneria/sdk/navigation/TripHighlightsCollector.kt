/*
 * Exposes the trip highlights held by a native object, and each read of tripHighlights makes a
 * fresh native call.
 */
package ru.alneria.sdk.navigation

import ru.alneria.sdk.NativeObject

/**
 * Сборщик и получатель путевых исследований
 */
class TripHighlightsCollector(nativePtr: Long) : NativeObject(nativePtr) {
    val tripHighlights: TripHighlights
        get() = _tripHighlights()

    private external fun _tripHighlights(): TripHighlights

    companion object
}
