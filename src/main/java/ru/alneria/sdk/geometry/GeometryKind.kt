/*
 * The shapes a Geometry can hold.
 */
package ru.alneria.sdk.geometry

enum class GeometryKind {
    POLYLINE,
    POLYGON,
}
