/*
 * A filled polygon map object whose state is stored in native code. It is created from
 * PolygonOptions through a native factory. After that, each Kotlin property forwards its get and
 * set to a pair of native functions, so reads always reflect the native object rather than a
 * Kotlin field. Nullable properties use null to switch off dashing or elevation.
 */
package ru.alneria.sdk.map

import ru.alneria.sdk.Color
import ru.alneria.sdk.coordinates.GeoPoint
import ru.alneria.sdk.geometry.Elevation

/**
 * Объект многоугольника.
 */
public class Polygon internal constructor(nativePtr: NativePtr<Polygon>) : SimpleMapObject(nativePtr) {
    /**
     * Native factory that converts the whole PolygonOptions into a native pointer, which the
     * public constructor then passes to the internal one.
     */
    internal companion object {
        @JvmStatic
        private external fun _constructor(options: PolygonOptions): NativePtr<Polygon>
    }

    /**
     * @param options Опции многоугольника.
     */
    public constructor(options: PolygonOptions) : this(Polygon._constructor(options) )

    private external fun _contours(): List<List<GeoPoint>>

    private external fun _setContours(contours: List<List<GeoPoint>>): Unit

    /**
     * The outer list holds the contours and each inner list holds the points of one contour; every
     * get calls _contours again.
     */
    public var contours: List<List<GeoPoint>>
        /**
         * Контуры многоугольника.
         */
        get() = this._contours()
        set(value) = this._setContours(value)

    private external fun _color(): Color

    private external fun _setColor(color: Color): Unit

    public var color: Color
        /**
         * Цвет заливки многоугольника.
         */
        get() = this._color()
        set(value) = this._setColor(value)

    private external fun _strokeWidth(): LogicalPixel

    private external fun _setStrokeWidth(width: LogicalPixel): Unit

    /**
     * PolygonOptions sets this to LogicalPixel(0.0f) by default; the value is passed to native
     * code without any check on the Kotlin side.
     */
    public var strokeWidth: LogicalPixel
        /**
         * Ширина обводки многоугольника.
         */
        get() = this._strokeWidth()
        set(value) = this._setStrokeWidth(value)

    private external fun _strokeColor(): Color

    private external fun _setStrokeColor(color: Color): Unit

    public var strokeColor: Color
        /**
         * Цвет обводки многоугольника.
         */
        get() = this._strokeColor()
        set(value) = this._setStrokeColor(value)

    private external fun _dashedPolygonOptions(): DashedPolygonOptions?

    private external fun _setDashedPolygonOptions(options: DashedPolygonOptions?): Unit

    /**
     * Assigning null is passed straight to native code and, according to the getter doc, makes the
     * outline solid.
     */
    public var dashedPolygonOptions: DashedPolygonOptions?
        /**
         * Параметры штрихового рисунка многоугольника. Значение null означает, что многоугольник будет нарисован сплошной линией.
         */
        get() = this._dashedPolygonOptions()
        set(value) = this._setDashedPolygonOptions(value)

    private external fun _elevation(): Elevation?

    private external fun _setElevation(elevation: Elevation?): Unit

    /**
     * PolygonOptions defaults this to null; setting null is forwarded unchanged through
     * _setElevation.
     */
    public var elevation: Elevation?
        /**
         * Параметры рельефа.
         */
        get() = this._elevation()
        set(value) = this._setElevation(value)
}
