/*
 * A size on the screen in pixels.
 */
package ru.alneria.sdk

data class ScreenSize(val width: Int = 0, val height: Int = 0)
