/*
 * A single-method factory interface for creating map controllers, with two ready-made instances.
 * Default passes straight to MapController.create. MiniMap sets the LITE graphics preset only when
 * the options have none, creates the controller through Default, then turns off interactivity on
 * its map before passing the controller on.
 */
package ru.alneria.sdk.map

import ru.alneria.sdk.Context
import ru.alneria.sdk.Future
import ru.alneria.sdk.map

/**
 * Фабрика для создания контроллеров карт.
 * Позволяет управлять настройками создания карт.
 *
 * Предустановленные фабрики:
 * - [Default] - стандартная фабрика создания карт
 * - [MiniMap] - фабрика для создания неинтерактивных миникарт
 */
public fun interface MapControllerFactory {
    /**
     * Создает новый контроллер карты с заданными параметрами
     *
     * @param context Контекст SDK
     * @param options Параметры создания карты
     * @return [Future] с созданным контроллером карты
     */
    public fun create(
        context: Context,
        options: MapControllerOptions,
    ): Future<MapController>

    /**
     * Both factories are fixed values created once with the companion, not new objects on each
     * access.
     */
    public companion object {
        /**
         * Стандартная фабрика для создания полнофункциональных карт
         */
        public val Default: MapControllerFactory =
            MapControllerFactory { context, options ->
                MapController.create(context, options)
            }

        /**
         * Фабрика для создания миникарт.
         * Миникарты создаются с графическим пресетом LITE, если пресет не задан в параметрах,
         * и не поддерживают интерактивность.
         */
        public val MiniMap: MapControllerFactory =
            MapControllerFactory { context, options ->
                val miniMapOptions =
                    if (options.graphicsPreset != null) {
                        // A preset chosen by the caller is kept as is.
                        options
                    } else {
                        // copy changes only graphicsPreset; the caller's options object is not
                        // modified.
                        options.copy(graphicsPreset = GraphicsPreset.LITE)
                    }
                // The lambda given to the imported map extension receives the controller created
                // by Default, so this step runs only after creation.
                Default.create(context, miniMapOptions).map { mapController ->
                    mapController.map.interactive = false
                    // The same controller is returned, now with interactive set to false on its
                    // map.
                    mapController
                }
            }
    }
}
