/*
 * A distance on the screen in pixels.
 */
package ru.alneria.sdk

data class ScreenDistance(val value: Float)
