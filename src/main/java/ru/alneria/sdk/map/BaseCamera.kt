/*
 * Wraps a native camera. Each property is a thin pair of private native getter and setter calls,
 * so reads always show native's current state and writes take effect at once. `changed` gives a
 * channel of CameraChange events. `$startTransaction` returns a guard, which
 * CameraChangeStatefulChannel holds open while it subscribes and reads the first value. `clone`
 * produces a separate BaseCamera from native.
 */
package ru.alneria.sdk.map

import ru.alneria.sdk.Channel
import ru.alneria.sdk.NativeObject
import ru.alneria.sdk.ScreenSize
import ru.alneria.sdk.geometry.GeoRect
import ru.alneria.sdk.geometry.Geometry

/*
`BaseCamera` представляет поведение камеры на карте: её позиция, поворот, положение в экранной системе координат, масштаб отображения. Для перемещения камеры предназначен метод `BaseCamera::changePosition`.
*/
open class BaseCamera(nativePtr: Long) : NativeObject(nativePtr) {

    val projection: Projection
        get() = _projection()

    /* Позиция камеры на карте */
    var position: CameraPosition
        get() = _position()
        set(value) = _setPosition(value)

    /* Границы масштабируемости камеры */
    var zoomRestrictions: CameraZoomRestrictions
        get() = _zoomRestrictions()
        set(value) = _setZoomRestrictions(value)

    /**
     * Only code in this module can read it. It has no setter of its own and changes only through
     * `$setDevicePpi` together with density.
     */
    internal val devicePpi: DevicePpi
        get() = _devicePpi()

    val deviceDensity: DeviceDensity
        get() = _deviceDensity()

    var size: ScreenSize
        get() = _size()
        /**
         * The setter is internal, so outside code can read the screen size but cannot change it.
         */
        internal set(value) = _setSize(value)

    var padding: Padding
        get() = _padding()
        set(value) = _setPadding(value)

    var positionPoint: CameraPositionPoint
        get() = _positionPoint()
        set(value) = _setPositionPoint(value)

    /**
     * Null is passed straight through to native both ways; a null viewPoint is a valid value.
     */
    var viewPoint: CameraViewPoint?
        get() = _viewPoint()
        set(value) = _setViewPoint(value)

    /**
     * Computed by native code on every read from the current camera state, as a general Geometry
     * rather than a rectangle.
     */
    val visibleArea: Geometry
        get() = _visibleArea()

    val visibleRect: GeoRect
        get() = _visibleRect()

    /* Позволяет ограничить отклонение угла камеры от надира на основе текущего зума */
    var maxTiltRestriction: StyleZoomToTiltRelation?
        get() = _maxTiltRestriction()
        set(value) = _setMaxTiltRestriction(value)

    /*
    Ограничения видимой области камеры.
    */
    var viewportRestriction: GeoRect?
        get() = _viewportRestriction()
        set(value) = _setViewportRestriction(value)

    /**
     * Each read fetches the channel from native code. CameraChangeStatefulChannel connects to it
     * and filters events by their `changeReasons`.
     */
    val changed: Channel<CameraChange>
        get() = _changed()

    private external fun _changed(): Channel<CameraChange>

    private external fun _deviceDensity(): DeviceDensity

    private external fun _devicePpi(): DevicePpi

    private external fun _maxTiltRestriction(): StyleZoomToTiltRelation?

    private external fun _padding(): Padding

    private external fun _position(): CameraPosition

    private external fun _positionPoint(): CameraPositionPoint

    private external fun _projection(): Projection

    private external fun _setMaxTiltRestriction(maxTiltRestriction: StyleZoomToTiltRelation?)

    private external fun _setPadding(padding: Padding)

    private external fun _setPosition(position: CameraPosition)

    private external fun _setPositionPoint(positionPoint: CameraPositionPoint)

    private external fun _setSize(size: ScreenSize)

    private external fun _setViewPoint(viewPoint: CameraViewPoint?)

    private external fun _setViewportRestriction(viewportRestriction: GeoRect?)

    private external fun _setZoomRestrictions(zoomRestrictions: CameraZoomRestrictions)

    private external fun _size(): ScreenSize

    private external fun _viewPoint(): CameraViewPoint?

    private external fun _viewportRestriction(): GeoRect?

    private external fun _visibleArea(): Geometry

    private external fun _visibleRect(): GeoRect

    private external fun _zoomRestrictions(): CameraZoomRestrictions

    /**
     * Sets PPI and density in a single native call, because neither `devicePpi` nor
     * `deviceDensity` has a setter.
     */
    external fun `$setDevicePpi`(devicePpi: DevicePpi, deviceDensity: DeviceDensity)

    /**
     * The returned guard is AutoCloseable; callers close it, as CameraChangeStatefulChannel does
     * with `use`.
     */
    external fun `$startTransaction`(): CameraTransactionGuard

    /* Изменить позицию камеры */
    external fun changePosition(positionChange: CameraPositionChange): Unit

    /**
     * Returns a new BaseCamera object created by native code.
     */
    external fun clone(): BaseCamera

    companion object
}
