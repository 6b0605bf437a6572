/*
 * Shadows answering the natives of the map package from the MapEngine stand-in: controller, map,
 * camera and projection, renderer, surface provider, gesture recognizer and rendered-object
 * observer, sources and shapes, themes, and the control models.
 */
package stubs.sdk.map

import android.view.Surface
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import ru.alneria.sdk.Channel
import ru.alneria.sdk.Context
import ru.alneria.sdk.Duration
import ru.alneria.sdk.Future
import ru.alneria.sdk.LevelId
import ru.alneria.sdk.MutableStatefulChannel
import ru.alneria.sdk.ScreenDistance
import ru.alneria.sdk.ScreenPoint
import ru.alneria.sdk.ScreenSize
import ru.alneria.sdk.StatefulChannel
import ru.alneria.sdk.coordinates.Bearing
import ru.alneria.sdk.geometry.GeoPointWithElevation
import ru.alneria.sdk.geometry.getPoint
import ru.alneria.sdk.map.BaseCamera
import ru.alneria.sdk.map.BySystem
import ru.alneria.sdk.map.Camera
import ru.alneria.sdk.map.CameraBehaviour
import ru.alneria.sdk.map.CameraChange
import ru.alneria.sdk.map.CameraChangeReason
import ru.alneria.sdk.map.CameraFollowState
import ru.alneria.sdk.map.CameraPosition
import ru.alneria.sdk.map.CameraPositionPoint
import ru.alneria.sdk.map.CameraTransactionGuard
import ru.alneria.sdk.map.CameraZoomRestrictions
import ru.alneria.sdk.map.CompassControlModel
import ru.alneria.sdk.map.DeviceDensity
import ru.alneria.sdk.map.DevicePpi
import ru.alneria.sdk.map.DgisSource
import ru.alneria.sdk.map.DgisSourceWorkingMode
import ru.alneria.sdk.map.DragBeginData
import ru.alneria.sdk.map.Event
import ru.alneria.sdk.map.IndoorControlModel
import ru.alneria.sdk.map.IndoorManager
import ru.alneria.sdk.map.Map
import ru.alneria.sdk.map.MapAppearance
import ru.alneria.sdk.map.MapController
import ru.alneria.sdk.map.MapControllerOptions
import ru.alneria.sdk.map.MapGestureRecognizer
import ru.alneria.sdk.map.MapObject
import ru.alneria.sdk.map.MapRenderedObjectObserver
import ru.alneria.sdk.map.MapRenderer
import ru.alneria.sdk.map.MapSurfaceProvider
import ru.alneria.sdk.map.MapTheme
import ru.alneria.sdk.map.MapVisibilityState
import ru.alneria.sdk.map.MyLocationControlModel
import ru.alneria.sdk.map.Padding
import ru.alneria.sdk.map.ParkingControlModel
import ru.alneria.sdk.map.Polygon
import ru.alneria.sdk.map.PolygonOptions
import ru.alneria.sdk.map.Polyline
import ru.alneria.sdk.map.PolylineOptions
import ru.alneria.sdk.map.ProductType
import ru.alneria.sdk.map.Projection
import ru.alneria.sdk.map.RenderedObjectInfo
import ru.alneria.sdk.map.RotateMapToNorthEvent
import ru.alneria.sdk.map.Source
import ru.alneria.sdk.map.TouchPointState
import ru.alneria.sdk.map.Zoom
import ru.alneria.sdk.map.ZoomControlButton
import ru.alneria.sdk.map.ZoomControlModel
import stubs.sdk.NativeHeap
import stubs.sdk.StubFuture

@Implements(className = "ru.alneria.sdk.map.MapController")
class ShadowMapController {
    @RealObject lateinit var real: MapController
    private val engine get() = NativeHeap.of<ControllerEngine>(real)

    @Implementation fun _map(): Map = engine.mapHandle
    @Implementation fun _renderer() = MapRenderer(NativeHeap.put(engine.map))
    @Implementation fun _gestureRecognizer() = MapGestureRecognizer(NativeHeap.put(engine.recognizer))
    @Implementation fun _renderedObjectObserver() = MapRenderedObjectObserver(NativeHeap.put(engine.recognizer))

    companion object {
        @JvmStatic @Implementation
        fun create(@Suppress("UNUSED_PARAMETER") context: Context, options: MapControllerOptions): Future<MapController> =
            StubFuture.of(MapController(NativeHeap.put(ControllerEngine(options))))
    }
}

@Implements(className = "ru.alneria.sdk.map.Map")
class ShadowMap {
    @RealObject lateinit var real: Map
    private val engine get() = NativeHeap.of<MapEngine>(real)

    @Implementation fun _camera() = Camera(NativeHeap.put(engine.camera))
    @Implementation fun _indoorManager() = IndoorManager(NativeHeap.put(engine))
    @Implementation fun _interactiveChannel(): StatefulChannel<Boolean> = engine.interactive
    @Implementation fun _interactive() = engine.interactive.value
    @Implementation fun _setInteractive(interactive: Boolean) { engine.interactive.value = interactive }
    @Implementation fun _mapVisibilityStateChannel(): StatefulChannel<MapVisibilityState> = engine.visibility
    @Implementation fun _mapVisibilityState() = engine.visibility.value
    @Implementation fun _setMapVisibilityState(state: MapVisibilityState) { engine.visibility.value = state }
    @Implementation fun _hideCopyrightChannel(): StatefulChannel<Boolean> = engine.hideCopyright
    @Implementation fun _hideCopyright() = engine.hideCopyright.value
    @Implementation fun _productTypeChannel(): StatefulChannel<ProductType> = engine.productType
    @Implementation fun _productType() = engine.productType.value
    @Implementation fun _themeChannel(): StatefulChannel<MapTheme> = engine.theme
    @Implementation fun _theme() = engine.theme.value
    @Implementation fun _appearance() = engine.appearance
    @Implementation fun _setAppearance(appearance: MapAppearance) { engine.appearance = appearance }
    @Implementation fun `$setIsPlatformDarkMode`(isDarkMode: Boolean) { engine.darkMode = isDarkMode }
    @Implementation fun _getSources(): List<Source> = engine.sources.toList()
    @Implementation fun addSource(source: Source) { engine.sources += source }
    @Implementation fun removeSource(source: Source) { engine.sources -= source }
    @Implementation fun getRenderedObjects(centerPoint: ScreenPoint, radius: ScreenDistance): Future<List<RenderedObjectInfo>> =
        StubFuture.of(engine.objectsAt(centerPoint, radius.value))
    @Implementation fun `$processEvent`(event: Event) {
        if (event is RotateMapToNorthEvent) engine.camera.setBearing(0.0)
    }
    @Implementation fun scaleMap(focusX: Float, focusY: Float, scaleFactor: Float) = engine.camera.scale(ScreenPoint(focusX, focusY), scaleFactor)
    @Implementation fun scrollMap(distanceX: Float, distanceY: Float) = engine.camera.shift(distanceX, distanceY)
}

@Implements(className = "ru.alneria.sdk.map.BaseCamera")
open class ShadowBaseCamera {
    @RealObject lateinit var real: BaseCamera
    internal val camera get() = NativeHeap.of<CameraEngine>(real)

    @Implementation fun _changed(): Channel<CameraChange> = camera.changed
    @Implementation fun _projection() = Projection(NativeHeap.put(camera))
    @Implementation fun _position() = camera.position
    @Implementation fun _setPosition(position: CameraPosition) = camera.update(CameraChangeReason.POSITION) { camera.position = position }
    @Implementation fun _zoomRestrictions() = camera.zoomRestrictions
    @Implementation fun _setZoomRestrictions(restrictions: CameraZoomRestrictions) = camera.update(CameraChangeReason.POSITION) {
        camera.zoomRestrictions = restrictions
        camera.position = camera.position
    }
    @Implementation fun _padding() = camera.padding
    @Implementation fun _setPadding(padding: Padding) = camera.update(CameraChangeReason.PADDING) { camera.padding = padding }
    @Implementation fun _positionPoint() = camera.positionPoint
    @Implementation fun _setPositionPoint(point: CameraPositionPoint) = camera.update(CameraChangeReason.POSITION_POINT) { camera.positionPoint = point }
    @Implementation fun _size() = camera.size
    @Implementation fun _devicePpi() = camera.devicePpi
    @Implementation fun _deviceDensity() = camera.deviceDensity
    @Implementation fun `$setDevicePpi`(devicePpi: DevicePpi, deviceDensity: DeviceDensity) = camera.update(CameraChangeReason.DEVICE_PPI) {
        camera.devicePpi = devicePpi
        camera.deviceDensity = deviceDensity
    }
    // Changes are applied at once, so a transaction has nothing to hold back.
    @Implementation fun `$startTransaction`() = CameraTransactionGuard(0)
}

@Implements(className = "ru.alneria.sdk.map.Camera")
class ShadowCamera : ShadowBaseCamera() {
    @Implementation fun _state() = camera.state
    @Implementation fun _behaviour() = camera.behaviour
    @Implementation fun _setBehaviour(behaviour: CameraBehaviour) = camera.update(CameraChangeReason.BEHAVIOUR) { camera.behaviour = behaviour }
    @Implementation fun move(point: ru.alneria.sdk.coordinates.GeoPoint, zoom: Zoom, tilt: ru.alneria.sdk.map.Tilt?, bearing: Bearing?) =
        camera.update(CameraChangeReason.POSITION) {
            val position = camera.position
            camera.position = CameraPosition(point, zoom, tilt ?: position.tilt, bearing ?: position.bearing)
        }
}

@Implements(className = "ru.alneria.sdk.map.Projection")
class ShadowProjection {
    @RealObject lateinit var real: Projection

    @Implementation fun mapToScreen(point: GeoPointWithElevation): ScreenPoint? {
        val camera = NativeHeap.of<CameraEngine>(real)
        return camera.toScreen(getPoint(point)).takeIf { it.x in 0f..camera.size.width.toFloat() && it.y in 0f..camera.size.height.toFloat() }
    }
}

@Implements(className = "ru.alneria.sdk.map.MapRenderer")
class ShadowMapRenderer {
    @RealObject lateinit var real: MapRenderer

    @Implementation fun `$waitForRendering`(): Future<Boolean> = NativeHeap.of<MapEngine>(real).waitForRendering()
}

@Implements(className = "ru.alneria.sdk.map.MapSurfaceProvider")
class ShadowMapSurfaceProvider {
    @RealObject lateinit var real: MapSurfaceProvider
    private val map get() = NativeHeap.of<MapEngine>(real)

    // The surface itself is the renderer's; the engine takes its size for the camera.
    @Implementation fun setSurface(@Suppress("UNUSED_PARAMETER") surface: Surface?, size: ScreenSize) = map.setSurfaceSize(size)
    @Implementation fun setActive(active: Boolean) = map.setActive(active)

    companion object {
        @JvmStatic @Implementation fun get(map: Map) = MapSurfaceProvider(NativeHeap.put(NativeHeap.of<MapEngine>(map)))
    }
}

@Implements(className = "ru.alneria.sdk.map.MapGestureRecognizer")
class ShadowMapGestureRecognizer {
    @RealObject lateinit var real: MapGestureRecognizer
    private val recognizer get() = NativeHeap.of<RecognizerEngine>(real)

    @Implementation fun _tap(): Channel<ScreenPoint> = recognizer.tap
    @Implementation fun _longTouch(): Channel<ScreenPoint> = recognizer.longTouch
    @Implementation fun _dragBegin(): Channel<DragBeginData> = recognizer.dragBegin
    @Implementation fun _dragMove(): Channel<ScreenPoint> = recognizer.dragMove
    @Implementation fun _dragEnd(): Channel<Boolean> = recognizer.dragEnd
    @Implementation fun `$addTouchPoint`(point: ScreenPoint, state: TouchPointState, @Suppress("UNUSED_PARAMETER") id: Long) =
        recognizer.addTouchPoint(point, state)
    @Implementation fun `$processTouchEvent`(timestamp: Duration) = recognizer.process(timestamp)
    @Implementation fun `$cancel`() = recognizer.cancel()

    companion object {
        @JvmStatic @Implementation fun `$create`(map: Map) = MapGestureRecognizer(NativeHeap.put(RecognizerEngine(NativeHeap.of(map))))
    }
}

@Implements(className = "ru.alneria.sdk.map.MapRenderedObjectObserver")
class ShadowMapRenderedObjectObserver {
    @RealObject lateinit var real: MapRenderedObjectObserver

    @Implementation fun _objectTapped(): Channel<List<RenderedObjectInfo>> = NativeHeap.of<RecognizerEngine>(real).objectTapped
    @Implementation fun _objectLongTouched(): Channel<List<RenderedObjectInfo>> = NativeHeap.of<RecognizerEngine>(real).objectLongTouched

    companion object {
        @JvmStatic @Implementation
        fun `$create`(@Suppress("UNUSED_PARAMETER") map: Map, recognizer: MapGestureRecognizer) =
            MapRenderedObjectObserver(NativeHeap.put(NativeHeap.of<RecognizerEngine>(recognizer)))
    }
}

@Implements(className = "ru.alneria.sdk.map.MapGlobal")
class ShadowMapGlobal {
    companion object {
        @JvmStatic @Implementation fun `$defaultTheme`() = lightTheme
        @JvmStatic @Implementation fun `$defaultDarkTheme`() = darkTheme
        @JvmStatic @Implementation fun `$defaultAppearance`() = MapAppearance(BySystem(lightTheme, darkTheme))
        @JvmStatic @Implementation fun `$defaultAppearanceInverted`() = MapAppearance(BySystem(darkTheme, lightTheme))
        @JvmStatic @Implementation fun `$effectiveTheme`(appearance: MapAppearance, isPlatformDarkMode: Boolean) =
            effectiveTheme(appearance, isPlatformDarkMode)
    }
}

@Implements(className = "ru.alneria.sdk.map.Source")
open class ShadowSource {
    @RealObject lateinit var real: Source

    @Implementation fun addObject(item: MapObject) {
        NativeHeap.of<SourceEngine>(real).objects += item
    }
}

@Implements(className = "ru.alneria.sdk.map.DgisSource")
class ShadowDgisSource : ShadowSource() {
    companion object {
        @JvmStatic @Implementation
        fun createDgisSource(@Suppress("UNUSED_PARAMETER") context: Context, @Suppress("UNUSED_PARAMETER") workingMode: DgisSourceWorkingMode): Source =
            DgisSource(NativeHeap.put(SourceEngine()))
    }
}

@Implements(className = "ru.alneria.sdk.map.Polygon")
class ShadowPolygon {
    @RealObject lateinit var real: Polygon

    @Implementation fun _contours() = NativeHeap.of<ShapeEngine>(real).contours

    companion object {
        @JvmStatic @Implementation fun _constructor(options: PolygonOptions) = NativeHeap.put(ShapeEngine(options.contours, closed = true))
    }
}

@Implements(className = "ru.alneria.sdk.map.Polyline")
class ShadowPolyline {
    @RealObject lateinit var real: Polyline

    @Implementation fun _points() = NativeHeap.of<ShapeEngine>(real).contours.single()

    companion object {
        @JvmStatic @Implementation fun _constructor(options: PolylineOptions) = NativeHeap.put(ShapeEngine(listOf(options.points), closed = false))
    }
}

@Implements(className = "ru.alneria.sdk.map.ZoomControlModel")
class ShadowZoomControlModel {
    @RealObject lateinit var real: ZoomControlModel
    private val model get() = NativeHeap.of<ZoomModel>(real)

    @Implementation fun isEnabled(button: ZoomControlButton): StatefulChannel<Boolean> = model.enabled.getValue(button)
    @Implementation fun setPressed(button: ZoomControlButton, pressed: Boolean) {
        if (pressed) model.press(button)
    }

    companion object {
        @JvmStatic @Implementation fun _constructor(map: Map) = NativeHeap.put(ZoomModel(NativeHeap.of<MapEngine>(map).camera))
    }
}

@Implements(className = "ru.alneria.sdk.map.CompassControlModel")
class ShadowCompassControlModel {
    @RealObject lateinit var real: CompassControlModel
    private val camera get() = NativeHeap.of<Pair<CameraEngine, StatefulChannel<Bearing>>>(real)

    @Implementation fun _bearingChannel() = camera.second
    @Implementation fun onClicked() = camera.first.setBearing(0.0)

    companion object {
        @JvmStatic @Implementation fun _constructor(map: Map): Long {
            val camera = NativeHeap.of<MapEngine>(map).camera
            return NativeHeap.put(camera to camera.follow { camera.position.bearing })
        }
    }
}

@Implements(className = "ru.alneria.sdk.map.IndoorControlModel")
class ShadowIndoorControlModel {
    @RealObject lateinit var real: IndoorControlModel
    private val model get() = NativeHeap.of<IndoorModel>(real)

    @Implementation fun _levelNamesChannel(): StatefulChannel<List<String>> = model.levelNames
    @Implementation fun _activeLevelIndexChannel(): StatefulChannel<Long?> = model.activeLevelIndex
    @Implementation fun _activeLevelIndex() = model.activeLevelIndex.value
    @Implementation fun _markedLevels() = model.markedLevels
    @Implementation fun _setMarkedLevels(levels: Set<LevelId>) { model.markedLevels = levels }
    @Implementation fun setActiveLevelIndex(index: Long) {
        if (index in model.levelNames.value.indices) model.activeLevelIndex.value = index
    }
    @Implementation fun isLevelMarked(@Suppress("UNUSED_PARAMETER") index: Int) = false

    companion object {
        @JvmStatic @Implementation fun _constructor(@Suppress("UNUSED_PARAMETER") map: Map) = NativeHeap.put(IndoorModel())
    }
}

@Implements(className = "ru.alneria.sdk.map.ParkingControlModel")
class ShadowParkingControlModel {
    @RealObject lateinit var real: ParkingControlModel
    private val shown get() = NativeHeap.of<MutableStatefulChannel<Boolean>>(real)

    @Implementation fun isEnabledChannel(): StatefulChannel<Boolean> = shown
    @Implementation fun toggleParkingsVisibility() {
        shown.value = !shown.value
    }

    companion object {
        @JvmStatic @Implementation fun _constructor(@Suppress("UNUSED_PARAMETER") map: Map) = NativeHeap.put(MutableStatefulChannel(false))
    }
}

/** The stand-in has no location source: the button stays disabled and the camera follows nothing. */
@Implements(className = "ru.alneria.sdk.map.MyLocationControlModel")
class ShadowMyLocationControlModel {
    @Implementation fun _isEnabledChannel(): StatefulChannel<Boolean> = MutableStatefulChannel(false)
    @Implementation fun _isEnabled() = false
    @Implementation fun _followStateChannel(): StatefulChannel<CameraFollowState> = MutableStatefulChannel(CameraFollowState.OFF)
    @Implementation fun _followState() = CameraFollowState.OFF

    companion object {
        @JvmStatic @Implementation fun _constructor(@Suppress("UNUSED_PARAMETER") map: Map) = NativeHeap.put(Unit)
    }
}
