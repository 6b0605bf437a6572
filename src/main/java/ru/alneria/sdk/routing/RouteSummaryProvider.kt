/*
 * Wraps a native object by its handle; routeSummary is implemented natively and turns a
 * TrafficRoute into a RouteSummary.
 */
package ru.alneria.sdk.routing

import ru.alneria.sdk.NativeObject

/**
 * Класс загрузи сводной информации.
 */
public class RouteSummaryProvider(
    nativePtr: Long
) : NativeObject(nativePtr) {

    /**
     * Obtains a fresh native handle from _constructor and passes it to the primary constructor.
     */
    public constructor() : this(_constructor())

    /**
     * Загрузить сводную информацию.
     *
     * @param trafficRoute Подробное описание маршрута.
     *
     * @return Сводная информация [RouteSummary].
     */
    public external fun routeSummary(
        trafficRoute: TrafficRoute
    ): RouteSummary

    companion object {
        @JvmStatic
        private external fun _constructor(): Long
    }
}
