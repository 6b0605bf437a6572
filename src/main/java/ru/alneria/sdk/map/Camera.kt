/*
 * The camera of a Map: BaseCamera plus its state, its behaviour and direct moves. Like BaseCamera,
 * every member goes to the engine.
 */
package ru.alneria.sdk.map

import ru.alneria.sdk.Channel
import ru.alneria.sdk.coordinates.Bearing
import ru.alneria.sdk.coordinates.GeoPoint

class Camera(nativePtr: Long) : BaseCamera(nativePtr) {
    val state: CameraState
        get() = _state()

    var behaviour: CameraBehaviour
        get() = _behaviour()
        set(value) = _setBehaviour(value)

    /* Переместить камеру в точку; null оставляет наклон или поворот как есть */
    external fun move(point: GeoPoint, zoom: Zoom, tilt: Tilt?, bearing: Bearing?)

    /* Завершить текущее движение камеры */
    external fun processMovementAndStop()

    private external fun _state(): CameraState

    private external fun _behaviour(): CameraBehaviour

    private external fun _setBehaviour(behaviour: CameraBehaviour)
}

/**
 * A channel of the value [valueGetter] reads: its current value on connect, then again after each
 * change of the camera for [reason].
 */
fun <T> Camera.statefulChanges(reason: CameraChangeReason, valueGetter: () -> T): Channel<T> =
    CameraChangeStatefulChannel(this, reason, valueGetter)
