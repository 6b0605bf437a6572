/*
 * Describes a rectangle by its south-west and north-east corner points. All of its checks and
 * expansions are handed to the top-level native functions in GeometryGlobal, with `this` passed as
 * the first rectangle. Because both corners are `val`, `expand` returns a new GeoRect and leaves
 * this one unchanged. `isValid` and `isDegenerate` call native code on every read and are never
 * cached. Equality and hashing come from the data class and compare both corners.
 */
package ru.alneria.sdk.geometry

import ru.alneria.sdk.coordinates.GeoPoint

/*
Структура, описывающая прямоугольную область, ориентированную по меридианам и с углами в виде географических координат.
*/
data class GeoRect(

    /*
    Географическая точка в юго-западном углу расположения области.
    */
    val southWestPoint: GeoPoint,

    /*
    Географическая точка в северо-восточном углу расположения области.
    */
    val northEastPoint: GeoPoint
) {

    /*
    Свойство показывает, корректны ли границы прямоугольника.
    */
    val isValid: Boolean
        get() = `$isValid`(this)

    /*
    Метод проверяет содержит ли границы текущего прямоугольника границы другого прямоугольника.
    */
    fun contains(rect2: GeoRect): Boolean =
        `$contains`(this, rect2)

    /*
    Метод проверяет находится ли точка в границах текущего прямоугольника
    */
    fun contains(point: GeoPoint): Boolean =
        `$contains`(this, point)

    /*
    Метод расширяет текущий прямоугольник до указанного.
    */
    fun expand(rect2: GeoRect): GeoRect =
        `$expand`(this, rect2)

    /*
    Метод расширяет текущий прямоугольник до указанной точки.
    */
    fun expand(point: GeoPoint): GeoRect =
        `$expand`(this, point)

    /*
    Свойство показывает, является ли прямоугольник вырожденным.
     */
    val isDegenerate: Boolean
        get() = `$isDegenerate`(this)

    /*
    Метод проверяет пересекает ли текущий прямоугольник другой прямоугольник.
    */
    fun intersects(rect2: GeoRect): Boolean =
        `$intersects`(this, rect2)

    /**
     * This empty companion object gives extension functions a `GeoRect.Companion` receiver to
     * attach to.
     */
    companion object
}
