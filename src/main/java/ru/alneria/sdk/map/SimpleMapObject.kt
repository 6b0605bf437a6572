/*
 * Base class for simple map objects, left open for subclasses. Visibility, Z-index and level are
 * read and written through native calls on every access, and bounds is read-only.
 */
package ru.alneria.sdk.map

import ru.alneria.sdk.LevelId
import ru.alneria.sdk.geometry.GeoRect

/**
 * A base class of simple map objects.
 */
open class SimpleMapObject internal constructor(
    nativePtr: Long
) : MapObject(nativePtr) {
    /**
     * Object's visibility.
     */
    var isVisible: Boolean
        get() = _isVisible()
        set(isVisible) {
            _setVisible(isVisible)
        }

    /**
     * Object's Z-index which affects rendering layer.
     */
    var zIndex: ZIndex
        get() = _zIndex()
        set(zIndex) {
            _setZIndex(zIndex)
        }

    /**
     * Level identifier on the map.
     */
    var levelId: LevelId?
        get() = _levelId()
        set(levelId) {
            // A null level is passed to native code unchanged.
            _setLevelId(levelId)
        }

    /**
     * Object's map bounds.
     */
    val bounds: GeoRect?
        get() = _bounds()

    private external fun _isVisible(): Boolean
    private external fun _setVisible(visible: Boolean)

    private external fun _zIndex(): ZIndex
    private external fun _setZIndex(zIndex: ZIndex)

    private external fun _levelId(): LevelId?
    private external fun _setLevelId(levelId: LevelId?)

    /**
     * Nullable and read-only, since no setter is paired with it.
     */
    private external fun _bounds(): GeoRect?

    companion object
}
