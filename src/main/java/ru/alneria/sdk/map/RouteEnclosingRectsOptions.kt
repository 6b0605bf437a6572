/*
 * Holds the options for building rectangles around a route line. segmentSize has no default and
 * must always be given, while offset starts at 0.0 and both nullable limits default to null.
 */
package ru.alneria.sdk.map

import ru.alneria.sdk.routing.RouteDistance

/**
 * Настройки получения прямоугольников вокруг линии маршрута.
 * @param offset Смещение позиции на маршруте, с которой берется отрезок линии маршрута (метры).
 * @param segmentSize Длина сегмента.
 * @param maxSliceSize Срезать геометрии до указанного числа точек.
 * @param maxArea Ограничение площади.
 */
data class RouteEnclosingRectsOptions(
    val offset: Double = 0.0,
    val segmentSize: RouteDistance,
    val maxSliceSize: Long? = null,
    val maxArea: Double? = null,
) {
    companion object
}
