/*
 * Classifies how altitude changes as undefined, flat or falling, slowly rising or quickly rising,
 * each with a fixed integer code.
 */
package ru.alneria.sdk.routing

/**
 * Описание изменения высоты
 */
public enum class AltitudeChange(public val value: Int) {
    /**
     * Значение не определено
     */
    UNDEFINED(0),

    /**
     * Постоянное значение высоты, либо уменьшение
     */
    FLAT_OR_ELEVATION_LOSS(1),

    /**
     * Медленное увеличение высоты
     */
    ELEVATION_GAIN_SLOW(2),

    /**
     * Быстрое увеличение высоты
     */
    ELEVATION_GAIN_FAST(3);

    /**
     * Empty; it lets extension functions be declared on the companion.
     */
    public companion object
}
