package ru.alneria.sdk.map

import android.content.Context
import android.content.res.Configuration
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The view that displays the map of a [MapController] together with the copyright logo.
 *
 * Use provided [MapRenderOptions] and [MapCopyrightOptions] to adjust the behavior.
 */
class MapView
constructor(
    context: Context,
    renderOptions: MapRenderOptions = MapRenderOptions(),
    copyrightOptions: MapCopyrightOptions = MapCopyrightOptions(),
) : FrameLayout(context) {
    /**
     * The [MapControllerViewModel] that is the source of the [MapController].
     */
    private var viewModel: MapControllerViewModel? = null

    /**
     * The [CoroutineScope] used to collect the state of the [MapControllerViewModel].
     */
    private var viewModelScope: CoroutineScope? = null

    /**
     * The currently applied [MapController].
     */
    private var controller: MapController? = null

    // The setter ignores equal values and records the previous render mode before assigning, so
    // the rendering view is rebuilt only when the mode changes; other option changes only refresh
    // the camera density.
    var renderOptions = renderOptions
        set(value) {
            if (field == value) return
            val prevMode = field.renderMode
            field = value
            applyRenderOptions(prevMode != value.renderMode)
        }

    // The insets are applied again after the options because the new options may select different
    // inset sides or margins.
    var copyrightOptions = copyrightOptions
        set(value) {
            if (field == value) return
            field = value
            applyCopyrightOptions(value)
            reapplyCopyrightWindowInsets()
        }

    /**
     * Until the map is rendered, [coverView] shows a plain cover of the loading background color.
     */
    private val coverView: View = View(context)
    // Routes touches from the rendering view to either a custom engine or one built from the
    // current controller's gesture recognizer.
    private val gestureRecognitionManager = MapGestureRecognitionManager()

    /**
     * Generation of the [hide cover request][hideCoverAfterRendering]; completions of outdated requests are ignored.
     */
    private var hideCoverGeneration = 0
    // Handle of the pending wait for rendering; closing it stops a wait that is no longer wanted.
    private var hideCoverFuture: AutoCloseable? = null

    /**
     * Attached [MapSurfaceProvider]; non-null while [surfaceView] is attached to the map.
     */
    private var surfaceProvider: MapSurfaceProvider? = null
    // Chosen once from the initial render mode and replaced by swapSurfaceView when the mode
    // changes.
    private var surfaceView: MapViewImpl = when (renderOptions.renderMode) {
        MapRenderMode.SURFACE -> MapSurfaceView(context)
        MapRenderMode.TEXTURE -> MapTextureView(context)
    }

    // The logo is hidden when either this map flag or the force-hidden flag is true.
    private var hideCopyrightByChannel = false
    private var copyrightForceHidden = false

    private val dgisCopyrightView = DGisCopyrightView(context)

    /**
     * Optional [MapGestureRecognitionEngine] that is used instead of the default engine by [MapController].
     */
    private var customGestureRecognitionEngine: MapGestureRecognitionEngine? = null

    // The four handles below stay non-null only while this view is subscribed to the current map's
    // channels; releaseMapChannels closes and clears them together.
    private var interactivityChangedCloseable: AutoCloseable? = null
    private var hideCopyrightChangedCloseable: AutoCloseable? = null
    private var productTypeCloseable: AutoCloseable? = null
    private var themeCloseable: AutoCloseable? = null

    private var coverAppearance: MapAppearance = MapAppearance.defaultAppearance()

    private var copyrightInsets = Margins()

    init {
        addView(
            coverView,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT),
        )
        addView(surfaceView.view, 0)
        repaintCover()

        // Add the copyright view.
        addView(dgisCopyrightView)
        // This must follow addView, because applyCopyrightOptions casts the layout params that
        // addView assigns.
        applyCopyrightOptions(copyrightOptions)
        ViewCompat.setOnApplyWindowInsetsListener(dgisCopyrightView) { _, insets -> onApplyCopyrightWindowInsets(insets) }
    }

    private fun setCoverAppearance(appearance: MapAppearance) {
        coverAppearance = appearance
        repaintCover()
    }

    private fun setCopyrightForceHidden(hidden: Boolean) {
        copyrightForceHidden = hidden
        updateCopyrightVisibility()
    }

    /**
     * Sets a [MapControllerViewModel] that is the [MapController] source.
     */
    fun setMapControllerViewModel(viewModel: MapControllerViewModel?) {
        // When the view is not in a window, no subscription is made; only the current state is
        // read, and the live subscription begins in onAttachedToWindow.
        if (this.viewModel == viewModel) return
        this.viewModel = viewModel
        // The previous subscription is cancelled first so a former view model can no longer apply
        // its controller.
        unsubscribeFromViewModel()
        if (viewModel == null) {
            applyController(null)
        } else {
            if (isAttachedToWindow) {
                subscribeToViewModel(viewModel)
            } else {
                val state = viewModel.state.value
                if (state is MapControllerState.Created) {
                    applyController(state.controller)
                } else {
                    applyController(null)
                }
            }
        }
    }

    /**
     * Subscribes to the [MapControllerViewModel] changes.
     */
    private fun subscribeToViewModel(viewModel: MapControllerViewModel) {
        // Main.immediate runs state handling on the main thread without re-dispatching when
        // already there, and SupervisorJob keeps the scope independent of any parent; cancelling
        // the scope stops the collection.
        viewModelScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate).apply {
            launch {
                viewModel.state.collect { state ->
                    if (state is MapControllerState.Creating) {
                        // While a controller is still being created, the cover takes the colour of
                        // the requested appearance, or the default appearance if none is given.
                        setCoverAppearance(state.options.mapAppearance ?: MapAppearance.defaultAppearance())
                    }
                    // Any state other than Created clears the controller; a repeated Created state
                    // with the same controller is a no-op inside applyController.
                    applyController(if (state is MapControllerState.Created) state.controller else null)
                }
            }
        }
    }

    /**
     * Removes subscription for changes on the [MapControllerViewModel].
     */
    private fun unsubscribeFromViewModel() {
        viewModelScope?.cancel()
        viewModelScope = null
    }

    /**
     * Applies the [MapController] to the view.
     *
     * @param controller The controller to attach.
     */
    private fun applyController(controller: MapController?) {
        // Tear-down runs in this order for the old controller: detach the surface from its map,
        // release its channels, drop any pending cover wait, and show the cover until the new map
        // renders.
        if (this.controller == controller) return
        detachSurface()
        releaseMapChannels()
        cancelHideCoverAfterRendering()
        coverView.visibility = VISIBLE
        if (controller == null) {
            this.controller = null
            return
        }
        val map = controller.map
        val camera = map.camera
        // Explicit ppi and density from the render options win; otherwise the display metrics are
        // used.
        camera.`$setDevicePpi`(
            renderOptions.devicePpi ?: DevicePpi(resources.displayMetrics.densityDpi),
            renderOptions.deviceDensity ?: DeviceDensity(resources.displayMetrics.density),
        )
        // Apply ambient settings.
        map.`$setSystemFontIconSizeMultiplier`(resources.configuration.fontScale)
        map.`$setIsPlatformDarkMode`(resources.configuration.nightMode)
        // Prepare the gesture recognition engine to apply touches from the user.
        customGestureRecognitionEngine?.let(gestureRecognitionManager::useCustomGestureRecognitionEngine)
            ?: let {
                // Without a custom engine, touches go to an engine built from this controller's
                // gesture recognizer.
                gestureRecognitionManager.useCustomGestureRecognitionEngine(
                    ControllerGestureRecognitionEngine(controller.gestureRecognizer),
                )
            }
        subscribeToMapChannels(map)
        // The controller is stored before the next steps because hideCoverAfterRendering and
        // attachSurface both read it and return early when it is null.
        this.controller = controller

        // Start waiting for cover to hide.
        hideCoverAfterRendering()

        // Attach the surface right away if the view is already attached to a window.
        if (isAttachedToWindow) {
            attachSurface()
        }
    }

    // The default argument lets callers refresh only the camera density without rebuilding the
    // rendering view.
    private fun applyRenderOptions(renderModeChanged: Boolean = false) {
        if (renderModeChanged) {
            // The cover is shown and the wait restarted after the swap because the new rendering
            // view has not drawn anything yet.
            swapSurfaceView()
            // Show the cover again until the new surface view has rendered.
            coverView.visibility = VISIBLE
            hideCoverAfterRendering()
        }
        // Without a controller there is no camera to update; the options are applied later in
        // applyController.
        val camera = controller?.map?.camera ?: return
        camera.`$setDevicePpi`(
            renderOptions.devicePpi ?: DevicePpi(resources.displayMetrics.densityDpi),
            renderOptions.deviceDensity ?: DeviceDensity(resources.displayMetrics.density),
        )
    }

    private fun swapSurfaceView() {
        // Whether the surface was attached is read before detachSurface clears surfaceProvider, so
        // the new view can be attached in the same state.
        val attached = surfaceProvider != null
        removeView(surfaceView.view)
        detachSurface()

        surfaceView = when (renderOptions.renderMode) {
            MapRenderMode.SURFACE -> MapSurfaceView(context)
            MapRenderMode.TEXTURE -> MapTextureView(context)
        }

        addView(surfaceView.view, 0)
        if (attached) {
            attachSurface()
        }
    }

    /**
     * Applies [options] to the copyright [dgisCopyrightView].
     */
    private fun applyCopyrightOptions(options: MapCopyrightOptions) {
        val gravity = options.gravity
        dgisCopyrightView.apply {
            layoutDirection = when (gravity and Gravity.HORIZONTAL_GRAVITY_MASK) {
                Gravity.LEFT, Gravity.START -> View.LAYOUT_DIRECTION_LTR
                else -> View.LAYOUT_DIRECTION_RTL
            }
            (layoutParams as LayoutParams).let { dlp ->
                dlp.gravity = gravity
                // The layout params are assigned back so the new gravity takes effect.
                layoutParams = dlp
            }
            updateCopyrightMargins()
            showApiVersionInCopyrightView = options.showApiVersion
            uriOpener = options.uriOpener
        }
    }

    /**
     * Override built-in the recognition engine to make your own logic to digest user's touches and manage movements.
     */
    fun useCustomGestureRecognitionEngine(engine: MapGestureRecognitionEngine) {
        // The engine is remembered so that applyController reuses it for every later controller
        // instead of the recognizer-based default.
        this.customGestureRecognitionEngine = engine
        gestureRecognitionManager.useCustomGestureRecognitionEngine(engine)
    }

    // region Attached life cycle.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Subscriptions dropped in onDetachedFromWindow are restored here; subscribeToMapChannels
        // first releases any handles still open, so a repeat is harmless.
        viewModel?.let(::subscribeToViewModel)
        controller?.map?.let(::subscribeToMapChannels)
        attachSurface()
        updateActive()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        unsubscribeFromViewModel()
        // The controller itself is kept, so a later reattach restores the surface and channels for
        // the same map.
        detachSurface()
        releaseMapChannels()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        updateActive()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        controller?.map?.let {
            it.`$setSystemFontIconSizeMultiplier`(newConfig.fontScale)
            it.`$setIsPlatformDarkMode`(newConfig.nightMode)
        }
        // With a controller present, the theme channel sets the cover colour, so only a view
        // without a controller repaints from the cover appearance.
        if (controller == null) {
            // Repaint the screen reserved for the map, if no controller is applied.
            repaintCover()
        }
    }
    // endregion Attached life cycle.

    // region Surface attaching.
    /**
     * Subscribes to channels that communicate with [map].
     */
    private fun subscribeToMapChannels(map: Map) {
        // Releasing first means that subscribing twice never leaves a handle from the previous
        // subscription open.
        releaseMapChannels()
        interactivityChangedCloseable = map.interactiveChannel.connect { interactive ->
            dgisCopyrightView.interactive = interactive
        }
        hideCopyrightChangedCloseable = map.hideCopyrightChannel.connect {
            hideCopyrightByChannel = it
            updateCopyrightVisibility()
        }
        productTypeCloseable = map.productTypeChannel.connect { productType ->
            dgisCopyrightView.productType = productType
        }
        themeCloseable = map.themeChannel.connect {
            // The map's current theme overrides the cover colour chosen from the cover appearance.
            coverView.setBackgroundColor(it.loadingBackground.argb)
        }
    }

    /**
     * Release subscriptions on [Map] channels.
     */
    private fun releaseMapChannels() {
        interactivityChangedCloseable?.close()
        interactivityChangedCloseable = null
        hideCopyrightChangedCloseable?.close()
        hideCopyrightChangedCloseable = null
        productTypeCloseable?.close()
        productTypeCloseable = null
        themeCloseable?.close()
        themeCloseable = null
    }

    /**
     * Attaches [surfaceView] and the gesture recognition manager to the map of the current [controller]
     * through a [MapSurfaceProvider].
     */
    private fun attachSurface() {
        // Does nothing without a controller or when already attached, so it is safe to call from
        // both applyController and onAttachedToWindow.
        val map = controller?.map ?: return
        if (surfaceProvider != null) return
        gestureRecognitionManager.attachToMap(map)
        val provider = MapSurfaceProvider.get(map)
        surfaceView.attachToMap(provider, gestureRecognitionManager)
        surfaceProvider = provider
        // The new provider starts with the current visibility state instead of waiting for the
        // next visibility change.
        updateActive()
    }

    /**
     * Detaches [surfaceView] and the gesture recognition manager from the map and closes the [MapSurfaceProvider].
     */
    private fun detachSurface() {
        // A null provider means nothing is attached, so repeated calls are no-ops.
        val provider = surfaceProvider ?: return
        gestureRecognitionManager.detachFromMap()
        surfaceView.detachFromMap()
        provider.close()
        surfaceProvider = null
    }

    private fun updateActive() {
        // Active only when this view and all its ancestors are visible and the window itself is
        // visible; the same result drives the provider and the map's visibility state.
        val isActive = isShown && windowVisibility == View.VISIBLE
        surfaceProvider?.setActive(isActive)
        controller?.let {
            it.map.mapVisibilityState = if (isActive) MapVisibilityState.VISIBLE else MapVisibilityState.HIDDEN
        }
    }
    // endregion Surface attaching.

    /**
     * Hides [coverView] after the map has been rendered.
     */
    private fun hideCoverAfterRendering() {
        val renderer = controller?.renderer ?: return
        hideCoverFuture?.close()
        // Each request takes a new generation number; for example, a wait started as generation 3
        // that completes after a cancel has raised the counter to 4 is ignored.
        val generation = ++hideCoverGeneration

        hideCoverFuture = renderer.`$waitForRendering`().apply {
            onComplete({ complete ->
                if (generation != hideCoverGeneration) return@onComplete
                if (complete) {
                    // A confirmed render hides the cover; applyController and a render mode swap
                    // make it visible again.
                    coverView.visibility = GONE
                } else {
                    // The rendering was not confirmed; try again on the next animation frame.
                    postOnAnimation {
                        // The generation is checked again at the frame because a cancel or a new
                        // request may have happened while the frame was pending.
                        if (generation == hideCoverGeneration) {
                            hideCoverAfterRendering()
                        }
                    }
                }
            }, { })
        }
    }

    /**
     * Cancels the hiding of [coverView].
     */
    private fun cancelHideCoverAfterRendering() {
        // Raising the generation makes any completion or scheduled retry from an earlier request
        // return without acting.
        hideCoverGeneration++
        hideCoverFuture?.close()
        hideCoverFuture = null
    }

    /**
     * Draws a cover of the screen reserved for the [MapView].
     *
     * The color is the loading background of the theme that [coverAppearance] uses for the current night mode.
     */
    private fun repaintCover() {
        val loadingBackgroundColor = coverAppearance
            .effectiveTheme(resources.configuration.nightMode)
            .loadingBackground
            .argb
        coverView.setBackgroundColor(loadingBackgroundColor)
    }

    /**
     * Re-calculates visibility of the copyright logo by checking the [copyrightForceHidden] flag and channel state.
     */
    private fun updateCopyrightVisibility() {
        // For example, a map that allows the logo still has it hidden when the force-hidden flag
        // is set, and the reverse also holds.
        dgisCopyrightView.hideDgisLogo = hideCopyrightByChannel || copyrightForceHidden
    }

    private fun updateCopyrightMargins() {
        // Reassign the LayoutParams so that the new margins take effect.
        (dgisCopyrightView.layoutParams as LayoutParams).apply {
            // Each side is the system inset plus the configured margin; a bottom inset of 48 and a
            // bottom margin of 16 give a bottom margin of 64.
            setMargins(
                copyrightInsets.left + copyrightOptions.margins.left,
                copyrightInsets.top + copyrightOptions.margins.top,
                copyrightInsets.right + copyrightOptions.margins.right,
                copyrightInsets.bottom + copyrightOptions.margins.bottom,
            )
            dgisCopyrightView.layoutParams = this
        }
    }

    /**
     * Re-apply insets.
     */
    private fun reapplyCopyrightWindowInsets() {
        // Without root insets (the view is not yet in a window), the inset part falls back to zero
        // and only the configured margins remain.
        ViewCompat.getRootWindowInsets(dgisCopyrightView)?.let {
            onApplyCopyrightWindowInsets(it)
        } ?: let {
            copyrightInsets = Margins()
            updateCopyrightMargins()
        }
    }

    /**
     * Handle [Window insets][WindowInsetsCompat] for the [dgisCopyrightView].
     *
     * The system bar insets of the sides selected in [copyrightOptions] are added to the copyright margins.
     *
     * @param insets System window insets sent by the host.
     *
     * @return The same [insets].
     */
    private fun onApplyCopyrightWindowInsets(insets: WindowInsetsCompat): WindowInsetsCompat {
        // A null side selection means every side takes its system bar inset.
        val sides = copyrightOptions.insetsSides ?: CopyrightInsetsSide.all()
        val systemWindowInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())

        copyrightInsets.left = if (sides.isSideSet(CopyrightInsetsSide.LEFT)) systemWindowInsets.left else 0
        copyrightInsets.top = if (sides.isSideSet(CopyrightInsetsSide.TOP)) systemWindowInsets.top else 0
        copyrightInsets.right = if (sides.isSideSet(CopyrightInsetsSide.RIGHT)) systemWindowInsets.right else 0
        copyrightInsets.bottom = if (sides.isSideSet(CopyrightInsetsSide.BOTTOM)) systemWindowInsets.bottom else 0

        updateCopyrightMargins()
        // The insets are returned unchanged, so the listener does not consume them.
        return insets
    }

    // A side counts as set when the mask shares at least one bit with the side's value.
    private infix fun Int.isSideSet(side: CopyrightInsetsSide) = (this and side.value) != 0

    // Mutable so onApplyCopyrightWindowInsets can update the stored insets in place before
    // recomputing the margins.
    private data class Margins(var left: Int = 0, var top: Int = 0, var right: Int = 0, var bottom: Int = 0)
}

private val Configuration.nightMode: Boolean
    get() = (uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
