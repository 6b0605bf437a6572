/*
 * Wraps a native map controller that gives access to a map and its renderer, gesture recognizer
 * and rendered-object observer. Each getter asks native code again on every access. The
 * constructor is internal, so instances come from the asynchronous create function, which returns
 * a Future.
 */
package ru.alneria.sdk.map

import kotlin.jvm.JvmStatic

import ru.alneria.sdk.Context
import ru.alneria.sdk.Future
import ru.alneria.sdk.NativeObject

public class MapController internal constructor(
    nativePtr: Long,
) : NativeObject(nativePtr) {

    private external fun _map(): Map

    private external fun _renderer(): MapRenderer

    private external fun _gestureRecognizer(): MapGestureRecognizer

    private external fun _renderedObjectObserver(): MapRenderedObjectObserver

    public companion object {
        /**
         * Возвращает [MapController], который позволяет работать с объектом [ru.alneria.sdk.map.Map]
         * через [ru.alneria.sdk.Future].
         *
         * @param context Контекст.
         * @param options Описание параметров карты.
         * @return [ru.alneria.sdk.Future], см. [ru.alneria.sdk.map.MapController].
         */
        @JvmStatic
        public external fun create(context: Context, options: MapControllerOptions): Future<MapController>

    }

    public val map : Map
        get() = _map()

    public val renderer : MapRenderer
        get() = _renderer()

    public val gestureRecognizer : MapGestureRecognizer
        get() = _gestureRecognizer()

    public val renderedObjectObserver : MapRenderedObjectObserver
        get() = _renderedObjectObserver()

}
