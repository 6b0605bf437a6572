/*
 * A colour as one 32-bit ARGB value; the default is opaque black.
 */
package ru.alneria.sdk

data class Color(val argb: Int = 0xFF000000.toInt())
