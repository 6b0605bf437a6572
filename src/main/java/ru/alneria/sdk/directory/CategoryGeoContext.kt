/*
 * A tagged union holding either a GeoRect or a GeoPoint as the geographic context for category
 * queries. The private constructor stores the value with a byte tag, 0 for a rect and 1 for a
 * point, which the is/as properties and match read to pick the case. Equality and hashing use both
 * tag and value.
 */
package ru.alneria.sdk.directory

import ru.alneria.sdk.coordinates.GeoPoint
import ru.alneria.sdk.geometry.GeoRect

class CategoryGeoContext private constructor(
    val value: kotlin.Any,
    private val index: Byte,

) {
    companion object {}

    constructor(geoRect: GeoRect) : this(geoRect, 0)

    constructor(geoPoint: GeoPoint) : this(geoPoint, 1)

    val isGeoRect: Boolean
        get() = index == 0.toByte()

    val asGeoRect: GeoRect?
        get()  {
            return if (index == 0.toByte()) {
                value as GeoRect
            } else {
                null
            }
        }

    val isGeoPoint: Boolean
        get() = index == 1.toByte()

    val asGeoPoint: GeoPoint?
        get()  {
            return if (index == 1.toByte()) {
                value as GeoPoint
            } else {
                null
            }
        }

    /**
     * Folds the union into T by calling only the branch that matches the tag. For example, a
     * context built from a GeoPoint runs geoPoint and never geoRect.
     */
    fun <T> match(
        geoRect: (value: GeoRect) -> T,
        geoPoint: (value: GeoPoint) -> T,

    ): T =
        when(index) {
            0.toByte() -> geoRect(
                value as GeoRect
            )
            1.toByte() -> geoPoint(
                value as GeoPoint
            )
            else -> throw RuntimeException("Invalid variant index")
        }

    override fun toString(): String = "CategoryGeoContext($value)"

    override fun hashCode(): Int {
        var result = index.hashCode()
        result = 31 * result + value.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CategoryGeoContext) return false
        return index == other.index
                && value == other.value
    }
}
