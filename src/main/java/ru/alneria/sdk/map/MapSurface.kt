/*
 * The drawing side of MapView: the provider through which the engine draws a map on an Android
 * surface, and the two views that own such a surface (a SurfaceView or a TextureView). Each view
 * hands its surface and size to the provider and passes its touches to the gesture engine.
 */
package ru.alneria.sdk.map

import android.content.Context
import android.graphics.SurfaceTexture
import android.view.MotionEvent
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import kotlin.jvm.JvmStatic
import ru.alneria.sdk.NativeObject
import ru.alneria.sdk.ScreenSize

/**
 * Handle to the engine's drawing target for one map. The views below hand it the current surface
 * with its size, and hand it null with size 0×0 whenever their surface goes away.
 */
class MapSurfaceProvider(nativePtr: Long) : NativeObject(nativePtr) {
    /* Поверхность для отрисовки карты и её размер; null - поверхности нет */
    external fun setSurface(surface: Surface?, size: ScreenSize)

    /* Неактивная карта не отрисовывается */
    external fun setActive(active: Boolean)

    companion object {
        // Returns the provider bound to the given map through a native call.
        @JvmStatic external fun get(map: Map): MapSurfaceProvider
    }
}

/**
 * Lets MapView switch between a SurfaceView and a TextureView. view is the Android view to put in
 * the layout, attachToMap connects it to a map's provider and gesture manager, and detachFromMap
 * breaks that connection.
 */
interface MapViewImpl {
    val view: View
    fun attachToMap(provider: MapSurfaceProvider, gestureRecognitionManager: MapGestureRecognitionManager)
    fun detachFromMap()
}

internal class MapSurfaceView(context: Context) : SurfaceView(context), MapViewImpl, SurfaceHolder.Callback {
    /**
     * Both fields are null while the view is detached. Every callback reaches them with ?., so
     * callbacks that arrive before attachToMap or after detachFromMap do nothing.
     */
    private var provider: MapSurfaceProvider? = null
    private var gestureRecognitionManager: MapGestureRecognitionManager? = null

    override val view: View
        get() = this

    init {
        // Registered in init, so surface callbacks reach this view from the first surface on.
        holder.addCallback(this)
    }

    /**
     * The fields are set before the existing surface is handed over, so later surfaceChanged and
     * surfaceDestroyed calls reach the same provider. The view's own width and height are used
     * because no callback size is at hand here.
     */
    override fun attachToMap(provider: MapSurfaceProvider, gestureRecognitionManager: MapGestureRecognitionManager) {
        this.provider = provider
        this.gestureRecognitionManager = gestureRecognitionManager
        // A surface made before the map came is handed over at once.
        holder.surface?.takeIf { it.isValid }?.let { provider.setSurface(it, ScreenSize(width, height)) }
    }

    override fun detachFromMap() {
        // The engine is told the surface is gone before the references are dropped, so it stops
        // drawing into a surface this view no longer reports.
        provider?.setSurface(null, ScreenSize(0, 0))
        provider = null
        gestureRecognitionManager = null
    }

    /**
     * Nothing is handed over on creation; Android follows creation with surfaceChanged, which
     * carries the size.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {}

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        provider?.setSurface(holder.surface, ScreenSize(width, height))
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Android invalidates the surface after this returns, so the provider must drop it here.
        provider?.setSurface(null, ScreenSize(0, 0))
    }

    /**
     * Without an attached manager, or with a manager that has no engine, this returns false. The
     * view then does not consume the touch, and Android sends no further events of that gesture.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean =
        gestureRecognitionManager?.gestureRecognitionEngine?.processMotionEvent(event) ?: false
}

internal class MapTextureView(context: Context) : TextureView(context), MapViewImpl, TextureView.SurfaceTextureListener {
    private var provider: MapSurfaceProvider? = null
    private var gestureRecognitionManager: MapGestureRecognitionManager? = null
    /**
     * The Surface this view makes from its SurfaceTexture. This view owns it: it is non-null from
     * onSurfaceTextureAvailable until onSurfaceTextureDestroyed releases it.
     */
    private var surface: Surface? = null

    override val view: View
        get() = this

    init {
        surfaceTextureListener = this
    }

    override fun attachToMap(provider: MapSurfaceProvider, gestureRecognitionManager: MapGestureRecognitionManager) {
        this.provider = provider
        this.gestureRecognitionManager = gestureRecognitionManager
        surface?.let { provider.setSurface(it, ScreenSize(width, height)) }
    }

    override fun detachFromMap() {
        provider?.setSurface(null, ScreenSize(0, 0))
        provider = null
        gestureRecognitionManager = null
    }

    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        // The Surface is stored even when no provider is attached, so a later attachToMap can hand
        // it over.
        surface = Surface(surfaceTexture).also { provider?.setSurface(it, ScreenSize(width, height)) }
    }

    override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        // A resize reuses the same Surface with the new size. Nothing happens before the texture
        // is available.
        surface?.let { provider?.setSurface(it, ScreenSize(width, height)) }
    }

    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
        // The provider is cleared before the Surface is released, so the engine never holds a
        // released Surface. Returning true lets TextureView release the SurfaceTexture itself.
        provider?.setSurface(null, ScreenSize(0, 0))
        surface?.release()
        surface = null
        return true
    }

    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {}

    override fun onTouchEvent(event: MotionEvent): Boolean =
        gestureRecognitionManager?.gestureRecognitionEngine?.processMotionEvent(event) ?: false
}
