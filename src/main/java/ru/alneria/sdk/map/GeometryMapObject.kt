/*
 * Represents a native map object defined by a geometry, exposing its state as Kotlin properties
 * backed by private external functions. Every getter and setter goes straight to native code, so
 * reads reflect the native state at the moment of access. Geometry, visibility and draggability
 * each have both a current value and a StatefulChannel, so callers can either read once or
 * subscribe to changes. Attributes, animation settings and bounds are read-only.
 */
package ru.alneria.sdk.map

import ru.alneria.sdk.StatefulChannel
import ru.alneria.sdk.geometry.GeoRect
import ru.alneria.sdk.geometry.Geometry

public class GeometryMapObject internal constructor(nativePtr: Long) : MapObject(nativePtr) {
  private external fun _geometryChannel(): StatefulChannel<Geometry>
  /**
   * [StatefulChannel] for object geometry channel.
   */
  public val geometryChannel: StatefulChannel<Geometry>
    get() = _geometryChannel()

  /**
   * A getter and setter pair behind the geometry property; assigning it takes effect through the
   * native call, not through a Kotlin field.
   */
  private external fun _geometry(): Geometry
  private external fun _setGeometry(geometry: Geometry)
  /**
   * Object geometry
   */
  public var geometry: Geometry
    get() = _geometry()
    set(value) = _setGeometry(value)

  private external fun _objectAttributes(): Attributes
  /**
   * Object attributes.
   */
  public val objectAttributes: Attributes
    get() = _objectAttributes()

  /**
   * Three natives back one flag: the value, its setter and its change channel; draggability below
   * repeats the same pattern.
   */
  private external fun _isVisible(): Boolean
  private external fun _setVisible(isVisible: Boolean)
  private external fun _isVisibleChannel(): StatefulChannel<Boolean>
  /**
   * Object visibility flag channel.
   */
  public val isVisibleChannel: StatefulChannel<Boolean>
    get() = _isVisibleChannel()

  /**
   * Object visibility flag.
   */
  public var isVisible: Boolean
    get() = _isVisible()
    set(value) = _setVisible(value)

  private external fun _isDraggable(): Boolean
  private external fun _setDraggable(isDraggable: Boolean)
  private external fun _isDraggableChannel(): StatefulChannel<Boolean>
  /**
   * Object draggable flag channel.
   *
   * State channel displaying object draggable flag changes.
   * It provides the flag itself and a signal about changes.
   */
  public val isDraggableChannel: StatefulChannel<Boolean>
    get() = _isDraggableChannel()

  /**
   * Object draggable flag.
   */
  public var isDraggable: Boolean
    get() = _isDraggable()
    set(value) = _setDraggable(value)

  private external fun _animationSettings(): AnimationSettings
  /**
   * Object animation settings.
   */
  public val animationSettings: AnimationSettings
    get() = _animationSettings()

  /**
   * There is no native setter for bounds, so the box can only be read.
   */
  private external fun _bounds(): GeoRect
  /**
   * Bounding box of the object.
   */
  public val bounds: GeoRect
    get() = _bounds()

  public companion object
}
