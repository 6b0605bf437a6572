package ru.alneria.sdk.androidauto

/**
 * The corner of the map in which the copyright logo is drawn, without offsets.
 */
public enum class CopyrightPosition {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT,
}
