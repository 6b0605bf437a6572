/*
 * Implements a tagged union over three gesture point kinds by storing the value as Any? next to a
 * byte index fixed by the public constructor that ran: 0 for event center, 1 for map position, 2
 * for target geo point. match, the is-checks and the getAs accessors all branch on that index and
 * cast the value to the matching type, so the index and the value's type must always agree. The
 * private constructor is reached only through the three typed ones. Equality, hashing and toString
 * are written by hand because this is not a data class.
 */
package ru.alneria.sdk.map

/**
 * Union of the point kinds a gesture action can refer to.
 */
public class GestureActionPoint private constructor(public val value: Any?, private val index: Byte) {
  /**
   * Initialize new [GestureActionPoint] with variant [GestureActionEventCenter] value.
   *
   * Position of the center point of the event.
   */
  public constructor(eventCenter: GestureActionEventCenter) : this(eventCenter, 0.toByte())

  /**
   * Initialize new [GestureActionPoint] with variant [GestureActionMapPosition] value.
   *
   * The position of the map at the time of processing the gesture. Without emulation.
   */
  public constructor(mapPosition: GestureActionMapPosition) : this(mapPosition, 1.toByte())

  /**
   * Initialize new [GestureActionPoint] with variant [GestureActionTargetGeoPoint] value.
   *
   * The coordinates of the anchor point transferred to the SDK when the callback is called.
   */
  public constructor(targetGeoPoint: GestureActionTargetGeoPoint) : this(targetGeoPoint, 2.toByte())

  /**
   * Allows working with [GestureActionPoint] as with union type.
   *
   * Transfers the value contained by the union to the appropriate lambda function.
   * There is only one such lambda function per possible value. The union type can contain only one of the
   * provided type values.
   */
  public fun <T> match(eventCenter: (GestureActionEventCenter) -> T, mapPosition:
      (GestureActionMapPosition) -> T, targetGeoPoint: (GestureActionTargetGeoPoint) -> T): T =
      when(index.toInt()) {
        // Index 0 is set only by the event-center constructor, so this cast matches the stored
        // type; the else branch is reached only for an index outside 0 to 2.
        0 -> eventCenter(value as GestureActionEventCenter)
        1 -> mapPosition(value as GestureActionMapPosition)
        2 -> targetGeoPoint(value as GestureActionTargetGeoPoint)
        else -> throw RuntimeException("Invalid variant index")
      }

  /**
   * Checks if this union instance contains [GestureActionEventCenter] variant.
   */
  public fun isEventCenter(): Boolean = index == 0.toByte()

  /**
   * Returns instance of [GestureActionEventCenter] contained by this union instance, or null
   * if this union instance contains another variant.
   */
  public fun getAsEventCenter(): GestureActionEventCenter? = if (index == 0.toByte()) value as GestureActionEventCenter else
      null

  /**
   * Checks if this union instance contains [GestureActionMapPosition] variant.
   */
  public fun isMapPosition(): Boolean = index == 1.toByte()

  /**
   * Returns instance of [GestureActionMapPosition] contained by this union instance, or null
   * if this union instance contains another variant.
   */
  public fun getAsMapPosition(): GestureActionMapPosition? = if (index == 1.toByte()) value as GestureActionMapPosition
      else null

  /**
   * Checks if this union instance contains [GestureActionTargetGeoPoint] variant.
   */
  public fun isTargetGeoPoint(): Boolean = index == 2.toByte()

  /**
   * Returns instance of [GestureActionTargetGeoPoint] contained by this union instance, or null
   * if this union instance contains another variant.
   */
  public fun getAsTargetGeoPoint(): GestureActionTargetGeoPoint? = if (index == 2.toByte()) value as
      GestureActionTargetGeoPoint else null

  /**
   * Converts this instance to a string.
   */
    public override fun toString(): String = "GestureActionPoint($value)"

  /**
   * Calculates hash code for this instance.
   */
    public override fun hashCode(): Int = index * 31 + value.hashCode()

  /**
   * Compares this instance with other object.
   */
    public override fun equals(other: Any?): Boolean {
    // An identity match returns early, before the field comparisons.
    if (this === other) return true
    // Null or any other class is never equal.
    if (other !is GestureActionPoint) return false
    // Both index and value must match, so equal values held under different variants still differ.
    // hashCode mixes in the index the same way; for example, index 2 adds 62 to the value's hash.
    return index == other.index && value == other.value
  }

  /**
   * An empty companion that lets extensions be declared on GestureActionPoint.Companion.
   */
  public companion object
}
