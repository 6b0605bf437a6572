/*
 * A point on the screen in pixels from the top-left corner.
 */
package ru.alneria.sdk

data class ScreenPoint(val x: Float = 0f, val y: Float = 0f)
