package ru.alneria.sdk.androidauto

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.Surface

import androidx.car.app.AppManager
import androidx.car.app.Session
import androidx.car.app.SurfaceCallback
import androidx.car.app.SurfaceContainer
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import ru.alneria.sdk.DGis
import ru.alneria.sdk.map.Map
import ru.alneria.sdk.map.MapAppearance
import ru.alneria.sdk.map.MapControllerOptions

/**
 * A Session subclass which provides convenient methods to work with Map.
 *
 * @param options basic options to initialize Map.
 */
public abstract class AndroidAutoMapSession(private val options: MapControllerOptions) : Session() {
    /**
     * SupervisorJob keeps one failing collector from cancelling the other, and the empty handler
     * drops their uncaught errors. Dispatchers.Main runs the collectors on the thread that owns
     * the renderer.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main + CoroutineExceptionHandler { _, _ -> })

    /**
     * Handle returned by createAndInitMap, closed and cleared in releaseMap.
     */
    private var createMapAutoCloseable: AutoCloseable? = null
    private var mapAutoCloseables = listOf<AutoCloseable>()
    /**
     * Set only after onMapReadyCallback succeeds, so clicks, gestures and appearance changes are
     * ignored while it is null.
     */
    private var mapContainer: MapContainer? = null

    /**
     * Last host container, used to skip duplicate notifications and to size the renderer's input
     * surfaces.
     */
    private var surfaceContainer: SurfaceContainer? = null
    internal var renderer: GLESRenderer? = null
    private var userSurface: Surface? = null
    private var mapSurface: Surface? = null

    /**
     * Assigned in onCreate before surfaceCallback is registered. Calling setCopyrightPosition
     * before onCreate throws UninitializedPropertyAccessException.
     */
    internal lateinit var copyright: Copyright

    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) {
            super.onCreate(owner)
            copyright = Copyright(carContext)
            // Keep the renderer's copyright image and position in sync with the copyright state.
            scope.launch {
                copyright.copyrightBitmap.collect { bitmap ->
                    renderer?.setCopyright(bitmap, copyright.rendererPosition.value)
                }
            }
            scope.launch {
                copyright.rendererPosition.collect { position ->
                    renderer?.setCopyright(copyright.copyrightBitmap.value, position)
                }
            }

            @Suppress("DEPRECATION")
            carContext.getCarService(AppManager::class.java).setSurfaceCallback(surfaceCallback)
        }

        override fun onStart(owner: LifecycleOwner) {
            super.onStart(owner)
            checkMainThread()
            // If the map is not ready yet, onMapReadyCallback makes it visible itself.
            mapContainer?.let { setMapVisible(it) }
        }

        override fun onStop(owner: LifecycleOwner) {
            super.onStop(owner)
            checkMainThread()
            mapContainer?.let { setMapHidden(it) }
        }

        override fun onDestroy(owner: LifecycleOwner) {
            super.onDestroy(owner)
            checkMainThread()
            releaseSurfacesAndRenderer()
            releaseMap()
            scope.cancel()
        }
    }

    private val surfaceCallback = object : SurfaceCallback {
        override fun onSurfaceAvailable(container: SurfaceContainer) {
            checkMainThread()
            // A repeated container, or one without a surface, leaves the current renderer in
            // place.
            if (this@AndroidAutoMapSession.surfaceContainer == container || container.surface == null)
                return
            releaseSurfacesAndRenderer()

            this@AndroidAutoMapSession.surfaceContainer = container
            copyright.screenSize = Size(container.width, container.height)

            // The earlier null check makes this non-null.
            val surface = container.surface!!
            this@AndroidAutoMapSession.renderer =
                GLESRenderer(
                    2,
                    surface,
                    Size(container.width, container.height),
                    rendererCallback,
                    Handler(Looper.getMainLooper())
                ).also {
                    it.setCopyright(copyright.copyrightBitmap.value, copyright.rendererPosition.value)
                }
        }

        override fun onSurfaceDestroyed(container: SurfaceContainer) {
            checkMainThread()
            releaseSurfacesAndRenderer()
        }

        override fun onClick(x: Float, y: Float) {
            checkMainThread()
            if (mapContainer != null) {
                this@AndroidAutoMapSession.onSurfaceClicked(x, y)
            }
        }

        override fun onScale(focusX: Float, focusY: Float, scaleFactor: Float) {
            checkMainThread()

            // A zero or negative scale factor is dropped before it reaches the map.
            if (scaleFactor <= 0) return

            mapContainer?.map?.scaleMap(focusX, focusY, scaleFactor)
        }

        override fun onScroll(distanceX: Float, distanceY: Float) {
            checkMainThread()

            mapContainer?.map?.scrollMap(distanceX, distanceY)
        }

        override fun onStableAreaChanged(stableArea: Rect) {
            this@AndroidAutoMapSession.onSurfaceStableAreaChanged(stableArea)
        }

        override fun onVisibleAreaChanged(visibleArea: Rect) {
            this@AndroidAutoMapSession.onSurfaceVisibleAreaChanged(visibleArea)
        }
    }

    private val rendererCallback = object : GLESRenderer.Callback {
        override fun onInputSurfacesReady(surfaces: List<Surface>) {
            checkMainThread()

            // The renderer must yield exactly two surfaces: index 0 for the map, index 1 for the
            // app. Any other count throws outside the try below.
            check(surfaces.count() == 2)
            mapSurface = surfaces[0]
            userSurface = surfaces[1]

            // surfaceContainer was set before the renderer was built, so it is non-null here. Both
            // input surfaces take the host's width and height, and the map surface also takes its
            // dpi.
            onSurfaceAvailable(userSurface!!, surfaceContainer!!.width, surfaceContainer!!.height)
            val mapSurfaceCont =
                SurfaceContainer(mapSurface, surfaceContainer!!.width, surfaceContainer!!.height, surfaceContainer!!.dpi)
            try {
                // A map that survived a surface loss is moved to the new surface instead of being
                // created again.
                if (this@AndroidAutoMapSession.mapContainer != null)
                    setMapSurface(this@AndroidAutoMapSession.mapContainer!!, mapSurfaceCont)
                else
                    this@AndroidAutoMapSession.createMapAutoCloseable = createAndInitMap(
                        DGis.context(),
                        options,
                        mapSurfaceCont,
                        onMapReadyCallback,
                        onMapErrorCallback
                    )
            } catch (err: Exception) {
                onMapReadyException(err)
            }
        }

        override fun onInputSurfacesReadyException(exception: Exception) {
            checkMainThread()
            this@AndroidAutoMapSession.onMapReadyException(exception)
        }

        // Render errors are ignored here.
        override fun onRenderException(exception: Exception) {}
    }

    private val onMapReadyCallback = fun(mapContainer: MapContainer) {
        checkMainThread()
        try {
            // If the surfaces were released while the map was being created, its surface is
            // detached at once.
            if (mapSurface == null) destroyMapSurface(mapContainer)
            setMapVisible(mapContainer)
            // Stored only after setMapVisible succeeds, so an exception leaves mapContainer null
            // and inputs stay ignored.
            this.mapContainer = mapContainer
            this.mapAutoCloseables = listOf(
                mapContainer.map.hideCopyrightChannel.connect { copyright.hidden = it },
                mapContainer.map.productTypeChannel.connect { copyright.productType = it }
            )
            onMapReady(mapContainer.map)
        } catch (err: Exception) {
            this.onMapReadyException(err)
        }
    }

    private val onMapErrorCallback = fun(error: Exception) {
        checkMainThread()
        this@AndroidAutoMapSession.onMapReadyException(error)
    }

    init {
        // Registered in the constructor so every lifecycle event reaches the observer.
        lifecycle.addObserver(lifecycleObserver)
    }

    /**
     * Called when the map is completely ready.
     *
     * @param map [2gis map instance][Map] you can use to add map objects and configure your map view.
     */
    public open fun onMapReady(map: Map) {}

    /**
     * Called when the map could not be created or initialized.
     *
     * @param exception the error that occurred.
     */
    public open fun onMapReadyException(exception: Exception) {}

    /**
     * Called when the user surface is ready to be rendered to.
     *
     * It's also a signal that the surface it available and you can safely draw other things to it.
     *
     * @param surface that the app will write into.
     * @param width a width of the surface, in physical units
     * @param height a height of the surface, in physical units
     */
    public open fun onSurfaceAvailable(surface: Surface, width: Int, height: Int) {}

    /**
     * Called when the surface has been released and surface destroyed.
     *
     * @param surface the surface that is being destroyed.
     */
    public open fun onSurfaceDestroyed(surface: Surface) {}

    /**
     * Called when the surface is clicked by the user.
     *
     * @param x the horizontal location at which the click happened, relative to the left edge of the surface (in px).
     * @param y the vertical location at which the click happened, relative to the top edge of the surface (in px).
     */
    public open fun onSurfaceClicked(x: Float, y: Float) {}

    /**
     * Called when the surface visible area has changed.
     */
    public open fun onSurfaceVisibleAreaChanged(visibleArea: Rect) {}

    /**
     * Called when the surface stable area has changed.
     */
    public open fun onSurfaceStableAreaChanged(stableArea: Rect) {}

    /**
     * The render thread is joined first so nothing draws into surfaces being released. The
     * subclass hears onSurfaceDestroyed before its surface is released, and the map is detached
     * before its surface is released. Every step checks for null, so repeated calls do nothing
     * more.
     */
    private fun releaseSurfacesAndRenderer() {
        renderer?.releaseAndJoinRenderThread()
        renderer = null
        userSurface?.let { onSurfaceDestroyed(it) }
        userSurface?.release()
        userSurface = null
        mapContainer?.let {
            destroyMapSurface(it)
        }
        mapSurface?.release()
        mapSurface = null
        surfaceContainer?.surface?.release()
        surfaceContainer = null
    }

    /**
     * Cleans up any resources allocated while creating the map
     * or that allocated directly by the map and can lead to potential memory leaks.
     */
    private fun releaseMap() {
        // Closing the creation handle comes before destroyMap.
        createMapAutoCloseable?.close()
        createMapAutoCloseable = null
        mapAutoCloseables.forEach { it.close() }
        mapAutoCloseables = listOf()
        mapContainer?.let { destroyMap(it) }
        mapContainer = null
    }

    /**
     * Checks that code runs on the main thread.
     *
     * @throws [IllegalStateException] if the invariant is not met
     */
    internal fun checkMainThread() =
        check(Looper.myLooper() == Looper.getMainLooper()) { "This code must run on the main thread." }

    /**
     * The method to change the current appearance of the map.
     *
     * @param appearance a [MapAppearance] instance.
     */
    public fun setAppearance(appearance: MapAppearance) {
        // Does nothing until the map is ready.
        mapContainer?.map?.appearance = appearance
    }

    /**
     * Changes the position of the copyright on the map.
     *
     * Given [CopyrightPosition] describes the corner for positioning on the map the text of the logo
     * without any offsets.
     */
    public fun setCopyrightPosition(position: CopyrightPosition) {
        // The renderer receives the new position through the rendererPosition collector, when that
        // flow changes.
        copyright.position = position
    }
}
