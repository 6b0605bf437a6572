/*
 * Keeps one gesture recognition engine adapter alive for the attached Map and rebuilds it whenever
 * the engine choice or the map changes. The engine choice is stored as an initializer lambda, so
 * choosing default or custom before attachToMap only records it, and attachToMap applies it.
 * attachToMap also subscribes once to device PPI changes and forwards them to whichever adapter is
 * current. detachFromMap undoes both steps. The touch events observer is kept here as well, so it
 * can be handed to the current adapter.
 */
package ru.alneria.sdk.map

/**
 * Handles user gestures on a Map.
 */
class MapGestureRecognitionManager {
    /**
     * Null while detached. This makes initializeGestureRecognitionEngine a no-op, so an engine is
     * only built while a map is attached.
     */
    private var map: Map? = null
    private var connection: AutoCloseable? = null
    /**
     * Every initializer closes the current adapter before building a new one, so at most one
     * adapter is open at a time.
     */
    private var gestureRecognitionEngineInitializer: (Map) -> Unit = makeDefaultEngineInitializer()
    var gestureRecognitionEngine: MapGestureRecognitionEngineAdapter? = null
        private set

    /**
     * Inject custom gesture recognition engine.
     */
    fun useCustomGestureRecognitionEngine(
        customGestureRecognitionEngine: MapGestureRecognitionEngine
    ) {
        gestureRecognitionEngineInitializer = makeCustomEngineInitializer(customGestureRecognitionEngine)
        // Rebuilds at once if a map is attached. Otherwise the new initializer runs on the next
        // attachToMap.
        initializeGestureRecognitionEngine()
    }

    /**
     * Sets default gesture recognition engine.
     */
    fun useDefaultGestureRecognitionEngine() {
        gestureRecognitionEngineInitializer = makeDefaultEngineInitializer()
        initializeGestureRecognitionEngine()
    }

    /**
     * Observe touch events.
     */
    var touchEventsObserver: TouchEventsObserver? = null
        set(value) {
            field = value
            // Only an adapter that already exists is updated here. The default initializer copies
            // this property into each new adapter it builds.
            gestureRecognitionEngine?.apply {
                // drop all gesture in process before applying touch events observer
                resetRecognitionState()
                setTouchEventsObserver(value)
            }
        }

    fun getGestureManager(): GestureManager? {
        return gestureRecognitionEngine?.gestureManager()
    }

    fun attachToMap(map: Map) {
        this.map = map
        // `use` closes the camera handle once the subscription is made. The returned connection is
        // kept so that detachFromMap can close it.
        connection = map.camera.use { camera ->
            camera.statefulChanges(CameraChangeReason.DEVICE_PPI) { map.camera.devicePpi }.connect {
                // The current adapter is looked up at event time, so replacing the adapter needs
                // no new subscription.
                gestureRecognitionEngine?.onDevicePpiChanged(it)
            }
        }
        // Runs after the PPI subscription, so the adapter built here also receives any later PPI
        // changes.
        initializeGestureRecognitionEngine()
    }

    fun detachFromMap() {
        map = null
        connection?.close()
        // The map is cleared first, so no initializer can run again until the next attach.
        closeEngine()
    }

    private fun closeEngine() {
        gestureRecognitionEngine?.close()
        gestureRecognitionEngine = null
    }

    /**
     * Wraps a natively created MapGestureRecognizer for the map. It then copies in the observer
     * and the camera's current PPI before publishing the adapter.
     */
    private fun makeDefaultEngineInitializer(): (Map) -> Unit = {
        closeEngine()
        val gestureRecognitionEngine = DefaultMapGestureRecognitionEngineAdapter(MapGestureRecognizer.`$create`(it))
        gestureRecognitionEngine.setTouchEventsObserver(touchEventsObserver)
        it.camera.use { camera -> gestureRecognitionEngine.onDevicePpiChanged(camera.devicePpi) }
        this.gestureRecognitionEngine = gestureRecognitionEngine
    }

    /**
     * Wraps the caller's engine together with a MapEventProcessor for the map, and seeds it with
     * the camera's current PPI.
     */
    private fun makeCustomEngineInitializer(customGestureRecognitionEngine: MapGestureRecognitionEngine): (Map) -> Unit = {
        closeEngine()
        val gestureRecognitionEngine = CustomGestureRecognitionEngineAdapter(MapEventProcessor(it), customGestureRecognitionEngine)
        it.camera.use { camera -> gestureRecognitionEngine.onDevicePpiChanged(camera.devicePpi) }
        this.gestureRecognitionEngine = gestureRecognitionEngine
    }

    private fun initializeGestureRecognitionEngine() {
        map?.also { gestureRecognitionEngineInitializer(it) }
    }
}
