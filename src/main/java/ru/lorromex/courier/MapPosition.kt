/*
 * Holds a position x, y and size w, h as floats, all zero by default.
 */
package ru.lorromex.courier

internal data class MapPosition(val x: Float = 0f, val y: Float = 0f, val w: Float = 0f, val h: Float = 0f)
