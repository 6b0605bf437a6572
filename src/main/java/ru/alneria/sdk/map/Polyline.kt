/*
 * A polyline map object whose state is stored in native code. It is created from PolylineOptions
 * through a native factory. After that, each Kotlin property forwards its get and set to a pair of
 * native functions, so every read comes from the native object. Width, color, erased part,
 * dashing, gradient and elevation can each be changed on their own after creation, and the
 * nullable styles use null to fall back to a solid line or a plain color.
 */
package ru.alneria.sdk.map

import ru.alneria.sdk.Color
import ru.alneria.sdk.coordinates.GeoPoint
import ru.alneria.sdk.geometry.Elevation

/**
 * Объект полилинии.
 */
public class Polyline internal constructor(nativePtr: NativePtr<Polyline>) : SimpleMapObject(nativePtr) {
    /**
     * Native factory that turns PolylineOptions into a native pointer for the internal
     * constructor.
     */
    internal companion object {
        @JvmStatic
        private external fun _constructor(options: PolylineOptions): NativePtr<Polyline>
    }

    /**
     * @param options Опции полилинии.
     */
    public constructor(options: PolylineOptions) : this(Polyline._constructor(options) )

    private external fun _points(): List<GeoPoint>

    private external fun _setPoints(points: List<GeoPoint>): Unit

    /**
     * Points are in drawing order; each get returns a list produced by a fresh _points call.
     */
    public var points: List<GeoPoint>
        /**
         * Опорные точки ломаной.
         */
        get() = this._points()
        set(value) = this._setPoints(value)

    private external fun _width(): LogicalPixel

    private external fun _setWidth(width: LogicalPixel): Unit

    public var width: LogicalPixel
        /**
         * Ширина полилинии.
         */
        get() = this._width()
        set(value) = this._setWidth(value)

    private external fun _color(): Color

    private external fun _setColor(color: Color): Unit

    public var color: Color
        /**
         * Цвет полилинии.
         */
        get() = this._color()
        set(value) = this._setColor(value)

    private external fun _erasedPart(): Double

    private external fun _setErasedPart(part: Double): Unit

    /**
     * The fraction is measured from the first point; for example, 0.25 on a line made of four
     * equal segments hides the first segment. The Kotlin side passes the value on without checking
     * its range.
     */
    public var erasedPart: Double
        /**
         * Доля ломаной с начала, которая не будет отображаться.
         */
        get() = this._erasedPart()
        set(value) = this._setErasedPart(value)

    private external fun _dashedPolylineOptions(): DashedPolylineOptions?

    private external fun _setDashedPolylineOptions(options: DashedPolylineOptions?): Unit

    /**
     * Null is forwarded to native code and, according to the getter doc, turns the line back into
     * a solid one.
     */
    public var dashedPolylineOptions: DashedPolylineOptions?
        /**
         * Параметры штрихового рисунка полилинии. Null означает, что линия станет сплошной.
         */
        get() = this._dashedPolylineOptions()
        set(value) = this._setDashedPolylineOptions(value)

    private external fun _gradientPolylineOptions(): GradientPolylineOptions?

    private external fun _setGradientPolylineOptions(options: GradientPolylineOptions?): Unit

    /**
     * Null means a plain fill with color; any non-null value is passed as is to
     * _setGradientPolylineOptions.
     */
    public var gradientPolylineOptions: GradientPolylineOptions?
        /**
         * Параметры градиентной заливки полилинии. Null означает, что простая заливка цветом.
         */
        get() = this._gradientPolylineOptions()
        set(value) = this._setGradientPolylineOptions(value)

    private external fun _elevation(): Elevation?

    private external fun _setElevation(elevation: Elevation?): Unit

    /**
     * Nullable and forwarded unchanged, as with Polygon.elevation.
     */
    public var elevation: Elevation?
        /**
         * Параметры рельефа.
         */
        get() = this._elevation()
        set(value) = this._setElevation(value)
}
