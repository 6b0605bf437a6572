/*
 * Wraps a native mini-map control model: the public constructor has native code build one from a
 * context, a navigation model and a map, then adopts the returned pointer.
 */
package ru.alneria.sdk.navigation

import ru.alneria.sdk.Context
import ru.alneria.sdk.NativeObject
import ru.alneria.sdk.map.Map

class MiniMapControlModel: NativeObject {

    constructor(nativePtr: Long) : super(nativePtr)

    constructor(
        context: Context,
        model: Model,
        map: Map
    ) : this(_constructor(context, model, map))

    companion object {
        @JvmStatic private external fun _constructor(context: Context, model: Model, map: Map): Long
    }
}
