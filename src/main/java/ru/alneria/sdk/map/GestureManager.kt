/*
 * Controls which transformation gestures the native map engine applies and exposes the settings
 * for each gesture family. enabledGestures reads or replaces the whole set in one native call,
 * while enableGesture, disableGesture and gestureEnabled act on a single gesture. The settings
 * properties return objects fetched from native code on each access, one each for scaling,
 * rotation, multi-touch shift, tilt and common one-finger dragging. setMutuallyExclusiveGestures
 * takes a list of sets, where each set names gestures that must not run together.
 */
package ru.alneria.sdk.map

import java.util.EnumSet
import ru.alneria.sdk.NativeObject

/**
 * Map gesture and their settings manager.
 *
 * Interface for enabling/disabling transformation gestures applied to the map.
 *
 * The gesture is enabled by default.
 */
public class GestureManager internal constructor(nativePtr: Long) : NativeObject(nativePtr) {
  /**
   * Assigning enabledGestures passes the whole EnumSet, so it replaces the enabled set rather than
   * adding to it.
   */
  private external fun _setEnabledGestures(flags: EnumSet<TransformGesture>)
  private external fun _enabledGestures(): EnumSet<TransformGesture>
  /**
   * Set of enabled gestures in binary form. The value is stored to the bitwise flag set.
   * Each bit corresponds to the value of the TransformGesture enumeration.
   */
  public var enabledGestures: EnumSet<TransformGesture>
    get() = _enabledGestures()
    set(value) = _setEnabledGestures(value)

  /**
   * Each settings getter calls native code on every read; the Kotlin side keeps no reference to
   * the returned object.
   */
  private external fun _scalingSettings(): ScalingGestureSettings
  /**
   * Gesture settings for changing the scale.
   */
  public val scalingSettings: ScalingGestureSettings
    get() = _scalingSettings()

  private external fun _rotationSettings(): RotationGestureSettings
  /**
   * Gesture settings for changing the angle of rotation around the center of the screen.
   */
  public val rotationSettings: RotationGestureSettings
    get() = _rotationSettings()

  private external fun _multiTouchShiftSettings(): MultiTouchGestureSettings
  /**
   * Gesture settings for dragging when multitouch.
   */
  public val multiTouchShiftSettings: MultiTouchGestureSettings
    get() = _multiTouchShiftSettings()

  private external fun _tiltSettings(): TiltGestureSettings
  /**
   * Gesture settings for changing the tilt-angle.
   */
  public val tiltSettings: TiltGestureSettings
    get() = _tiltSettings()

  private external fun _commonSettings(): CommonGestureSettings
  /**
   * Gesture settings for dragging one touch.
   */
  public val commonSettings: CommonGestureSettings
    get() = _commonSettings()

  /**
   * Enable gesture.
   *
   * @param gesture gesture to enable.
   */
  public external fun enableGesture(gesture: TransformGesture)

  /**
   * Disable gesture.
   *
   * @param gesture gesture to disable.
   */
  public external fun disableGesture(gesture: TransformGesture)

  /**
   * Determine if the gesture is being processed.
   *
   * @param gesture gesture to check.
   *
   * @return true if the gesture is being processed.
   */
  public external fun gestureEnabled(gesture: TransformGesture): Boolean

  /**
   * Sets mutually exclusive gestures.
   *
   * Each rule describes a set of mutually exclusive gestures.
   */
  public external fun setMutuallyExclusiveGestures(rules: List<EnumSet<TransformGesture>>)

  public companion object
}
