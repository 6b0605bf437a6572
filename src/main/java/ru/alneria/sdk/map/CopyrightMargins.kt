package ru.alneria.sdk.map

/**
 * Поля, определяющие смещение элементов на карте относительно краев.
 */
data class CopyrightMargins(val left: Int = 0, val top: Int = 0, val right: Int = 0, val bottom: Int = 0)
