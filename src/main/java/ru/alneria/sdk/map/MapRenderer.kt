/*
 * Native-backed renderer for a Map, created through `$create`. It exposes the frame rate both as a
 * single read and as a stateful channel, and pairs of frame-rate limits for normal and
 * power-saving use. It also offers asynchronous waits for loading and rendering, and snapshots,
 * all returned as Future values.
 */
package ru.alneria.sdk.map

import kotlin.jvm.JvmStatic

import ru.alneria.sdk.Future
import ru.alneria.sdk.NativeObject
import ru.alneria.sdk.StatefulChannel

class MapRenderer(nativePtr: Long) : NativeObject(nativePtr) {
    private external fun _fps(): Fps
    fun getFps(): Fps = _fps()

    /**
     * Use the stateful channel to follow frame-rate changes over time, and getFps for a single
     * read.
     */
    private external fun _fpsChannel(): StatefulChannel<Fps>
    fun getFpsChannel(): StatefulChannel<Fps> = _fpsChannel()

    /**
     * Вернуть [Future], который завершится, когда будет завершена загрузка для всех слоев
     * @return [Future], который вернет `true`, при успешном завершении загрузки
     */
    external fun `$waitForLoading`(): Future<Boolean>

    /**
     * Вернуть [Future], который завершается, когда все области на экране отрендерены
     * @return [Future], который вернет `true`, если все области успешно отрендерены
     */
    external fun `$waitForRendering`(): Future<Boolean>

    private external fun _maxFps(): Fps
    fun getMaxFps(): Fps = _maxFps()

    private external fun _powerSavingMaxFps(): Fps
    fun getPowerSavingMaxFps(): Fps = _powerSavingMaxFps()

    /**
     * Both limits are set together in one call. getMaxFps and getPowerSavingMaxFps read them back
     * separately.
     */
    external fun setMaxFps(maxFps: Fps, powerSavingMaxFps: Fps)

    /**
     * The snapshot is produced asynchronously, and the image arrives through the returned Future.
     */
    external fun takeSnapshot(copyrightAlign: Alignment): Future<ImageData>

    companion object {
        @JvmStatic external fun `$create`(map: Map): MapRenderer
    }
}
