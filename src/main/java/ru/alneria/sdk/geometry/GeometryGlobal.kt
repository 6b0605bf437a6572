/*
 * Declares the native functions behind GeoRect's methods. `@file:JvmName` compiles them as static
 * methods of a class named GeometryGlobal, and JNI symbol names include that class name.
 */
@file:JvmName("GeometryGlobal")

package ru.alneria.sdk.geometry

import ru.alneria.sdk.coordinates.GeoPoint

external fun `$isDegenerate`(geoRect: GeoRect): Boolean

external fun `$isValid`(geoRect: GeoRect): Boolean

external fun `$intersects`(rect1: GeoRect, rect2: GeoRect): Boolean

external fun `$contains`(rect1: GeoRect, rect2: GeoRect): Boolean

external fun `$contains`(rect: GeoRect, point: GeoPoint): Boolean

external fun `$expand`(rect1: GeoRect, rect2: GeoRect): GeoRect

external fun `$expand`(rect: GeoRect, point: GeoPoint): GeoRect
