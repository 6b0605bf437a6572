package ru.alneria.sdk.navigation

import ru.alneria.sdk.NativeObject

/**
 * Holds two flags of a map location controller, north orientation and user control over the map,
 * as properties whose getters and setters call private external functions on the wrapped pointer
 * on every access, with no Kotlin-side copy.
 */
public class MapLocationController internal constructor(nativePtr: Long) : NativeObject(nativePtr) {

    /**
     * Флаг ориентации карты на север.
     */
    public var mapToNorthOrientation: Boolean
        get() = _mapToNorthOrientation()
        set(value) = _setMapToNorthOrientation(value)

    /**
     * Флаг пользовательского управления картой.
     */
    public var userControlOverMap: Boolean
        get() = _userControlOverMap()
        set(value) = _setUserControlOverMap(value)

    private external fun _mapToNorthOrientation(): Boolean

    private external fun _setMapToNorthOrientation(enable: Boolean)

    private external fun _setUserControlOverMap(enable: Boolean)

    private external fun _userControlOverMap(): Boolean

    public companion object
}
