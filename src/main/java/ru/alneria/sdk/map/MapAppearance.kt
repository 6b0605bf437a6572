/*
 * A closed two-way choice of map appearance, BySystem or Fixed, stored as an untyped value plus a
 * byte index. Only the two public constructors create instances, and they set the index to 0 or 1.
 * match, the is and as accessors, and equals all go by that index. The companion functions and
 * effectiveTheme hand the work to MapGlobal.
 */
package ru.alneria.sdk.map

import kotlin.jvm.JvmStatic

public class MapAppearance private constructor(
    val value: Any?,
    private val index: Byte,
) {

    /**
     * Тема карты обновляется в соответствии с текущей системной темной темой.
     */
    public constructor(bySystem: BySystem) : this(bySystem, 0)

    /**
     * Тема фиксирована в соответствии с данными, содержащимися в переменной.
     */
    public constructor(fixed: Fixed) : this(fixed, 1)

    /**
     * Преобразует тип MapAppearance к виду более удобного для работы конкретного типа.
     *
     * @param bySystem Обработчик варианта [BySystem].
     * @param fixed Обработчик варианта [Fixed].
     */
    public fun <T> match(
        bySystem: (BySystem) -> T,
        fixed: (Fixed) -> T,
    ): T = when (index.toInt()) {
        // The private constructor is reached only through the two public ones, so the index is
        // always 0 or 1 and the else branch cannot be hit.
        0 -> bySystem(value as BySystem)
        1 -> fixed(value as Fixed)
        else -> throw RuntimeException("Invalid variant index")
    }

    public val isBySystem: Boolean
        get() = index.toInt() == 0

    public val asBySystem: BySystem?
        get() = if (index.toInt() == 0) value as BySystem? else null

    public val isFixed: Boolean
        get() = index.toInt() == 1

    public val asFixed: Fixed?
        get() = if (index.toInt() == 1) value as Fixed? else null

    override fun toString(): String = "MapAppearance($value)"

    /**
     * Byte times Int gives an Int; for example, index 1 with a value hashing to 5 gives 31 + 5 =
     * 36.
     */
    override fun hashCode(): Int = index * 31 + (value?.hashCode() ?: 0)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MapAppearance) return false
        // The index is compared as well as the value, so equal payloads under different variants
        // are not equal.
        return index == other.index && value == other.value
    }

    public companion object {
        @JvmStatic
        public fun defaultAppearance(): MapAppearance = `$defaultAppearance`()

        @JvmStatic
        public fun defaultAppearanceInverted(): MapAppearance = `$defaultAppearanceInverted`()
    }

    /**
     * The result depends on both this appearance and the platform dark-mode flag, and it is
     * computed by MapGlobal rather than stored here.
     */
    public fun effectiveTheme(isPlatformDarkMode: Boolean): MapTheme {
        return `$effectiveTheme`(this, isPlatformDarkMode)
    }
}
