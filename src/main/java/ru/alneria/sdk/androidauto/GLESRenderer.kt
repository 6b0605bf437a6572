/*
 * Stand-in for the GLES renderer that composes the map and app input surfaces and the copyright
 * bitmap onto the car host's surface. It draws nothing: it creates the input surfaces and reports
 * them through Callback on the given handler, which is all the session code needs to run.
 */
package ru.alneria.sdk.androidauto

import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.SurfaceTexture
import android.os.Handler
import android.util.Size
import android.view.Surface

internal class GLESRenderer(
    inputSurfaceCount: Int,
    private val outputSurface: Surface,
    size: Size,
    private val callback: Callback,
    private val callbackHandler: Handler,
) {
    interface Callback {
        fun onInputSurfacesReady(surfaces: List<Surface>)
        fun onInputSurfacesReadyException(exception: Exception)
        fun onRenderException(exception: Exception)
    }

    private val textures = mutableListOf<SurfaceTexture>()

    init {
        callbackHandler.post {
            try {
                val surfaces = List(inputSurfaceCount) { index ->
                    Surface(SurfaceTexture(index + 1).also {
                        it.setDefaultBufferSize(size.width, size.height)
                        textures += it
                    })
                }
                callback.onInputSurfacesReady(surfaces)
            } catch (exception: Exception) {
                callback.onInputSurfacesReadyException(exception)
            }
        }
    }

    fun setCopyright(bitmap: Bitmap?, position: Point) {}

    fun releaseAndJoinRenderThread() {
        callbackHandler.removeCallbacksAndMessages(null)
        textures.forEach { it.release() }
        textures.clear()
    }
}
