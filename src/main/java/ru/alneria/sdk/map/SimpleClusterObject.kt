/*
 * Exposes a map cluster whose state is held on the native side. Every property getter and setter
 * forwards straight to a private external function, so nothing is cached in Kotlin and each read
 * is a fresh JNI call. The native handle goes to MapObject through the internal constructor, so
 * instances are created only from within this module.
 */
package ru.alneria.sdk.map

import ru.alneria.sdk.geometry.GeoPointWithElevation

/**
 * A cluster of map objects.
 */
class SimpleClusterObject internal constructor(
    nativePtr: Long
) : MapObject(nativePtr) {
    /**
     * The position of the cluster.
     *
     * Use getObjects() to get information about markers inside cluster.
     */
    val position: GeoPointWithElevation?
        get() = _position()

    /**
     * Cluster size.
     */
    val objectCount: Int
        get() = _objectCount()

    /**
     * Markers from cluster.
     */
    val objects: List<SimpleMapObject>?
        get() = _objects()

    /**
     * The relative point of the icon which corresponds to the exact point on the map.
     */
    var anchor: Anchor
        get() = _anchor()
        set(anchor) {
            // The setter keeps no copy, so a later read of anchor asks native code again through
            // _anchor().
            _setAnchor(anchor)
        }

    /**
     * The opacity of cluster icon. 1.0 means fully opaque.
     */
    var iconOpacity: Opacity
        get() = _iconOpacity()
        set(opacity) {
            _setIconOpacity(opacity)
        }

    /**
     * Cluster text.
     */
    var text: String
        get() = _text()
        set(text) {
            // Text is non-nullable here, unlike the optional text in SimpleClusterOptions.
            _setText(text)
        }

    /**
     * Text style for a cluster.
     */
    var textStyle: TextStyle
        get() = _textStyle()
        set(textStyle) {
            _setTextStyle(textStyle)
        }

    /**
     * The width of the cluster icon in logical pixels.
     */
    var iconWidth: LogicalPixel
        get() = _iconWidth()
        set(iconWidth) {
            _setIconWidth(iconWidth)
        }

    /**
     * Icon's rotation direction.
     */
    var iconMapDirection: MapDirection?
        get() = _iconMapDirection()
        set(iconMapDirection) {
            _setIconMapDirection(iconMapDirection)
        }

    /**
     * Use animated appearance if true.
     */
    var animatedAppearance: Boolean
        get() = _animatedAppearance()
        set(animatedAppearance) {
            _setAnimatedAppearance(animatedAppearance)
        }

    /**
     * Cluster's Z-index which affects rendering layer.
     */
    var zIndex: ZIndex
        get() = _zIndex()
        set(zIndex) {
            _setZIndex(zIndex)
        }

    /**
     * If true, the cluster will not be shown when crossing with other objects.
     */
    var suppressOnOverlap: Boolean
        get() = _suppressOnOverlap()
        set(suppressOnOverlap) {
            _setSuppressOnOverlap(suppressOnOverlap)
        }

    /**
     * The icon has no getter here, so it can be replaced but not read back through this class.
     */
    external fun setIcon(icon: Image)

    /**
     * A null return means callers must handle a cluster without a position.
     */
    private external fun _position(): GeoPointWithElevation?

    private external fun _objectCount(): Int

    /**
     * Called on every read of objects, so each access crosses into native code; keep the result in
     * a local when it is used more than once.
     */
    private external fun _objects(): List<SimpleMapObject>?

    private external fun _anchor(): Anchor
    private external fun _setAnchor(anchor: Anchor)

    private external fun _iconOpacity(): Opacity
    private external fun _setIconOpacity(opacity: Opacity)

    private external fun _iconWidth(): LogicalPixel
    private external fun _setIconWidth(width: LogicalPixel)

    private external fun _text(): String
    private external fun _setText(text: String)

    private external fun _textStyle(): TextStyle
    private external fun _setTextStyle(style: TextStyle)

    /**
     * The direction is nullable both when read and when set, and a null set is forwarded as is.
     */
    private external fun _iconMapDirection(): MapDirection?
    private external fun _setIconMapDirection(direction: MapDirection?)

    private external fun _zIndex(): ZIndex
    private external fun _setZIndex(zIndex: ZIndex)

    private external fun _animatedAppearance(): Boolean
    private external fun _setAnimatedAppearance(animatedAppearance: Boolean)

    private external fun _suppressOnOverlap(): Boolean
    private external fun _setSuppressOnOverlap(suppressOnOverlap: Boolean)

    /**
     * The empty companion lets extension functions be declared on SimpleClusterObject.Companion.
     */
    companion object;
}
