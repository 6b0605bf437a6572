/*
 * Stores map controllers in native code and gets them back by MapId.
 */
package ru.alneria.sdk.map

import ru.alneria.sdk.NativeObject

@Suppress("unused")
class MapControllerRegistry(nativePtr: Long) : NativeObject(nativePtr) {

    companion object {
        @JvmStatic
        external fun put(controller: MapController)

        /**
         * The return type is nullable, so callers must handle the case where no controller is
         * found for the id.
         */
        @JvmStatic
        external fun take(id: MapId): MapController?
    }
}
