/*
 * Shadows answering the natives of the map package from the MapEngine stand-in: controller, map,
 * builder, camera and projection (with the fitting of objects), renderer, surface provider, gesture
 * recognizer and manager, rendered-object observer, sources and their objects, themes, GeoJSON, and
 * the control models.
 */
package stubs.sdk.map

import android.view.Surface
import java.util.EnumSet
import kotlin.math.roundToInt
import org.json.JSONObject
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import ru.alneria.sdk.Channel
import ru.alneria.sdk.Color
import ru.alneria.sdk.Context
import ru.alneria.sdk.DgisObjectId
import ru.alneria.sdk.Duration
import ru.alneria.sdk.Future
import ru.alneria.sdk.LevelId
import ru.alneria.sdk.MutableStatefulChannel
import ru.alneria.sdk.NativeObject
import ru.alneria.sdk.ScreenDistance
import ru.alneria.sdk.ScreenPoint
import ru.alneria.sdk.ScreenSize
import ru.alneria.sdk.StatefulChannel
import ru.alneria.sdk.coordinates.Bearing
import ru.alneria.sdk.coordinates.GeoPoint
import ru.alneria.sdk.geometry.GeoPointWithElevation
import ru.alneria.sdk.geometry.Geometry
import ru.alneria.sdk.geometry.PolygonGeometry
import ru.alneria.sdk.geometry.getPoint
import ru.alneria.sdk.map.Anchor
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
import ru.alneria.sdk.map.GeometryMapObject
import ru.alneria.sdk.map.GestureManager
import ru.alneria.sdk.map.Image
import ru.alneria.sdk.map.IndoorControlModel
import ru.alneria.sdk.map.IndoorManager
import ru.alneria.sdk.map.LogicalPixel
import ru.alneria.sdk.map.Map
import ru.alneria.sdk.map.MapAppearance
import ru.alneria.sdk.map.MapBuilder
import ru.alneria.sdk.map.MapController
import ru.alneria.sdk.map.MapDirection
import ru.alneria.sdk.map.MapControllerOptions
import ru.alneria.sdk.map.MapGestureRecognizer
import ru.alneria.sdk.map.MapObject
import ru.alneria.sdk.map.MapRenderedObjectObserver
import ru.alneria.sdk.map.MapRenderer
import ru.alneria.sdk.map.MapSurfaceProvider
import ru.alneria.sdk.map.MapTheme
import ru.alneria.sdk.map.MapVisibilityState
import ru.alneria.sdk.map.Opacity
import ru.alneria.sdk.map.Padding
import ru.alneria.sdk.map.ParkingControlModel
import ru.alneria.sdk.map.PolygonOptions
import ru.alneria.sdk.map.PolylineOptions
import ru.alneria.sdk.map.ProductType
import ru.alneria.sdk.map.Projection
import ru.alneria.sdk.map.RenderedObjectInfo
import ru.alneria.sdk.map.RotateMapToNorthEvent
import ru.alneria.sdk.map.RouteMapObject
import ru.alneria.sdk.map.RouteMapObjectCalloutLabelDisplayMode
import ru.alneria.sdk.map.RouteMapObjectCalloutLabelFlag
import ru.alneria.sdk.map.RouteMapObjectDisplayFlag
import ru.alneria.sdk.map.RouteMapObjectPermanentDisplayFlag
import ru.alneria.sdk.map.SimpleClusterObject
import ru.alneria.sdk.map.SimpleClusterOptions
import ru.alneria.sdk.map.SimpleMapObject
import ru.alneria.sdk.map.Source
import ru.alneria.sdk.map.StyleZoomToTiltRelation
import ru.alneria.sdk.map.TextStyle
import ru.alneria.sdk.map.Tilt
import ru.alneria.sdk.map.TouchPointState
import ru.alneria.sdk.map.TransformGesture
import ru.alneria.sdk.map.ZIndex
import ru.alneria.sdk.map.Zoom
import ru.alneria.sdk.map.ZoomControlButton
import ru.alneria.sdk.map.ZoomControlModel
import ru.alneria.sdk.routing.RouteIndex
import ru.alneria.sdk.routing.TrafficRoute
import stubs.sdk.NativeHeap
import stubs.sdk.StubFuture
import stubs.sdk.geometry.GeometryState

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
    /** What the screen shows: the geo points under its corners. */
    @Implementation fun _visibleArea() = camera.size.let { s ->
        PolygonGeometry(listOf(listOf(0 to 0, s.width to 0, s.width to s.height, 0 to s.height).map { (x, y) -> camera.toMap(ScreenPoint(x.toFloat(), y.toFloat())) }))
    }
    @Implementation fun _visibleRect() = real.visibleArea.bounds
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
        // Visible when it falls on a pixel of the screen.
        return camera.toScreen(getPoint(point)).takeIf { it.x.roundToInt() in 0..camera.size.width && it.y.roundToInt() in 0..camera.size.height }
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
    @Implementation fun _gestureManager() = GestureManager(NativeHeap.put(recognizer))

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

        private fun BaseCamera.engine() = NativeHeap.of<CameraEngine>(this)
        private fun points(objects: List<SimpleMapObject>) = objects.flatMap { NativeHeap.of<ShapeEngine>(it).contours.flatten() }
        private fun points(geometry: Geometry) = NativeHeap.of<GeometryState>(geometry).points

        @JvmStatic @Implementation
        fun calcPosition(camera: BaseCamera, objects: List<SimpleMapObject>, @Suppress("UNUSED_PARAMETER") styleZoomToTiltRelation: StyleZoomToTiltRelation?,
            screenArea: Padding?, tilt: Tilt?, bearing: Bearing?, size: ScreenSize?) = camera.engine().fit(points(objects), screenArea, size, tilt, bearing)
        @JvmStatic @Implementation
        fun calcPosition(camera: BaseCamera, geometry: Geometry, @Suppress("UNUSED_PARAMETER") styleZoomToTiltRelation: StyleZoomToTiltRelation?,
            screenArea: Padding?, tilt: Tilt?, bearing: Bearing?, size: ScreenSize?) = camera.engine().fit(points(geometry), screenArea, size, tilt, bearing)
        @JvmStatic @Implementation
        fun zoomOutToFit(camera: BaseCamera, objects: List<SimpleMapObject>, @Suppress("UNUSED_PARAMETER") styleZoomToTiltRelation: StyleZoomToTiltRelation?, size: ScreenSize?) =
            camera.engine().zoomOutToFit(points(objects), size)
        @JvmStatic @Implementation
        fun zoomOutToFit(camera: BaseCamera, geometry: Geometry, @Suppress("UNUSED_PARAMETER") styleZoomToTiltRelation: StyleZoomToTiltRelation?, size: ScreenSize?) =
            camera.engine().zoomOutToFit(points(geometry), size)
        @JvmStatic @Implementation fun parseGeoJson(geoJsonData: String) = geoJson(JSONObject(geoJsonData)).map { GeometryMapObject(NativeHeap.put(GeometryObjectEngine(it))) }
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
    private val highlighted get() = NativeHeap.of<SourceEngine>(real).highlighted

    @Implementation fun _highlightedObjectsChannel(): StatefulChannel<List<DgisObjectId>> = highlighted
    @Implementation fun _highlightedObjects() = highlighted.value
    @Implementation fun setHighlighted(directoryObjectIds: List<DgisObjectId>, highlighted: Boolean) {
        val ids = this.highlighted.value
        this.highlighted.value = if (highlighted) (ids + directoryObjectIds).distinct() else ids - directoryObjectIds.toSet()
    }

    companion object {
        @JvmStatic @Implementation
        fun createDgisSource(@Suppress("UNUSED_PARAMETER") context: Context, @Suppress("UNUSED_PARAMETER") workingMode: DgisSourceWorkingMode): Source =
            DgisSource(NativeHeap.put(SourceEngine()))
    }
}

@Implements(className = "ru.alneria.sdk.map.SimpleMapObject")
open class ShadowSimpleMapObject {
    @RealObject lateinit var real: SimpleMapObject
    internal val shape get() = NativeHeap.of<SimpleObjectEngine>(real)

    @Implementation fun _isVisible() = shape.visible.value
    @Implementation fun _setVisible(visible: Boolean) { shape.visible.value = visible }
    @Implementation fun _zIndex() = shape.zIndex
    @Implementation fun _setZIndex(zIndex: ZIndex) { shape.zIndex = zIndex }
    @Implementation fun _levelId() = shape.levelId
    @Implementation fun _setLevelId(levelId: LevelId?) { shape.levelId = levelId }
    @Implementation fun _bounds() = shape.bounds()
}

@Implements(className = "ru.alneria.sdk.map.Polygon")
class ShadowPolygon : ShadowSimpleMapObject() {
    @Implementation fun _contours() = shape.contours
    @Implementation fun _setContours(contours: List<List<GeoPoint>>) { shape.contours = contours }
    @Implementation fun _color() = shape.color
    @Implementation fun _setColor(color: Color) { shape.color = color }
    @Implementation fun _strokeWidth() = shape.width
    @Implementation fun _setStrokeWidth(width: LogicalPixel) { shape.width = width }
    @Implementation fun _strokeColor() = shape.strokeColor
    @Implementation fun _setStrokeColor(color: Color) { shape.strokeColor = color }

    companion object {
        @JvmStatic @Implementation fun _constructor(options: PolygonOptions) = options.run {
            NativeHeap.put(SimpleObjectEngine(contours, closed = true, zIndex, levelId, color, strokeWidth, strokeColor))
        }
    }
}

@Implements(className = "ru.alneria.sdk.map.Polyline")
class ShadowPolyline : ShadowSimpleMapObject() {
    @Implementation fun _points() = shape.contours.single()
    @Implementation fun _setPoints(points: List<GeoPoint>) { shape.contours = listOf(points) }
    @Implementation fun _width() = shape.width
    @Implementation fun _setWidth(width: LogicalPixel) { shape.width = width }
    @Implementation fun _color() = shape.color
    @Implementation fun _setColor(color: Color) { shape.color = color }
    @Implementation fun _erasedPart() = shape.erasedPart
    @Implementation fun _setErasedPart(part: Double) { shape.erasedPart = part }

    companion object {
        @JvmStatic @Implementation fun _constructor(options: PolylineOptions) = NativeHeap.put(SimpleObjectEngine(listOf(options.points), closed = false))
    }
}

@Implements(className = "ru.alneria.sdk.map.GeometryMapObject")
class ShadowGeometryMapObject {
    @RealObject lateinit var real: GeometryMapObject
    private val item get() = NativeHeap.of<GeometryObjectEngine>(real)

    @Implementation fun _geometryChannel(): StatefulChannel<Geometry> = item.geometry
    @Implementation fun _geometry() = item.geometry.value
    @Implementation fun _setGeometry(geometry: Geometry) = item.setGeometry(geometry)
    @Implementation fun _isVisibleChannel(): StatefulChannel<Boolean> = item.visible
    @Implementation fun _isVisible() = item.visible.value
    @Implementation fun _setVisible(isVisible: Boolean) { item.visible.value = isVisible }
    @Implementation fun _bounds() = item.bounds()
}

/** A cluster keeps the options it was formed with (its text is the count); setters change them. */
@Implements(className = "ru.alneria.sdk.map.SimpleClusterObject")
class ShadowSimpleClusterObject {
    @RealObject lateinit var real: SimpleClusterObject
    private val cluster get() = NativeHeap.of<ClusterEngine>(real)
    private var options: SimpleClusterOptions
        get() = cluster.options
        set(value) { cluster.options = value }

    @Implementation fun _position() = cluster.position
    @Implementation fun _objectCount() = cluster.objects.size
    @Implementation fun _objects() = cluster.objects
    @Implementation fun setIcon(icon: Image) { options = options.copy(icon = icon) }
    @Implementation fun _anchor() = options.anchor
    @Implementation fun _setAnchor(anchor: Anchor) { options = options.copy(anchor = anchor) }
    @Implementation fun _iconOpacity() = options.iconOpacity
    @Implementation fun _setIconOpacity(opacity: Opacity) { options = options.copy(iconOpacity = opacity) }
    @Implementation fun _iconWidth() = options.iconWidth
    @Implementation fun _setIconWidth(width: LogicalPixel) { options = options.copy(iconWidth = width) }
    @Implementation fun _text() = options.text.orEmpty()
    @Implementation fun _setText(text: String) { options = options.copy(text = text) }
    @Implementation fun _textStyle() = options.textStyle ?: TextStyle()
    @Implementation fun _setTextStyle(style: TextStyle) { options = options.copy(textStyle = style) }
    @Implementation fun _iconMapDirection() = options.iconMapDirection
    @Implementation fun _setIconMapDirection(direction: MapDirection?) { options = options.copy(iconMapDirection = direction) }
    @Implementation fun _zIndex() = options.zIndex
    @Implementation fun _setZIndex(zIndex: ZIndex) { options = options.copy(zIndex = zIndex) }
    @Implementation fun _animatedAppearance() = options.animatedAppearance
    @Implementation fun _setAnimatedAppearance(animatedAppearance: Boolean) { options = options.copy(animatedAppearance = animatedAppearance) }
    @Implementation fun _suppressOnOverlap() = options.suppressOnOverlap
    @Implementation fun _setSuppressOnOverlap(suppressOnOverlap: Boolean) { options = options.copy(suppressOnOverlap = suppressOnOverlap) }
}

@Implements(className = "ru.alneria.sdk.map.RouteMapObject")
class ShadowRouteMapObject {
    @RealObject lateinit var real: RouteMapObject
    private val item get() = NativeHeap.of<RouteObjectEngine>(real)

    @Implementation fun _route() = item.route
    @Implementation fun _routeIndex() = item.index
    @Implementation fun _isActiveChannel(): StatefulChannel<Boolean> = item.active
    @Implementation fun _isActive() = item.active.value
    @Implementation fun _setActive(active: Boolean) { item.active.value = active }

    companion object {
        @Suppress("UNUSED_PARAMETER") @JvmStatic @Implementation
        fun _constructor(trafficRoute: TrafficRoute, isActive: Boolean, index: RouteIndex, displayFlags: EnumSet<RouteMapObjectDisplayFlag>?,
            calloutLabelFlags: EnumSet<RouteMapObjectCalloutLabelFlag>?, calloutLabelDisplayMode: RouteMapObjectCalloutLabelDisplayMode,
            permanentDisplayFlags: EnumSet<RouteMapObjectPermanentDisplayFlag>?) = NativeHeap.put(RouteObjectEngine(trafficRoute, isActive, index))
    }
}

/** The gestures the recognizer applies to the map. */
@Implements(className = "ru.alneria.sdk.map.GestureManager")
class ShadowGestureManager {
    @RealObject lateinit var real: GestureManager
    private val gestures get() = NativeHeap.of<RecognizerEngine>(real).gestures

    @Implementation fun _enabledGestures(): EnumSet<TransformGesture> = EnumSet.copyOf(gestures)
    @Implementation fun _setEnabledGestures(flags: EnumSet<TransformGesture>) {
        gestures.retainAll(flags)
        gestures.addAll(flags)
    }
    @Implementation fun enableGesture(gesture: TransformGesture) { gestures.add(gesture) }
    @Implementation fun disableGesture(gesture: TransformGesture) { gestures.remove(gesture) }
    @Implementation fun gestureEnabled(gesture: TransformGesture) = gesture in gestures
}

/** Gathers the settings a map is created with. */
@Implements(className = "ru.alneria.sdk.map.MapBuilder")
class ShadowMapBuilder {
    @RealObject lateinit var real: MapBuilder
    private val state get() = NativeHeap.of<BuilderState>(real)
    private fun set(change: BuilderState.() -> Unit) = real.also { state.change() }

    @Implementation fun setPosition(position: CameraPosition) = set { options = options.copy(position = position) }
    @Implementation fun setPositionPoint(positionPoint: CameraPositionPoint) = set { options = options.copy(positionPoint = positionPoint) }
    @Implementation fun setZoomRestrictions(zoomRestrictions: CameraZoomRestrictions) = set { options = options.copy(zoomRestrictions = zoomRestrictions) }
    @Implementation fun setMapAppearance(mapAppearance: MapAppearance) = set { options = options.copy(mapAppearance = mapAppearance) }
    @Implementation fun addSource(source: Source) = set { options = options.copy(sources = options.sources + source) }
    @Implementation fun setSize(size: ScreenSize) = set { this.size = size }
    @Implementation fun createMap(@Suppress("UNUSED_PARAMETER") context: Context): Future<Map> =
        StubFuture.of(Map(NativeHeap.put(MapEngine(state.options).apply { setSurfaceSize(state.size) })))

    companion object {
        @JvmStatic @Implementation fun _constructor() = NativeHeap.put(BuilderState())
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
    private val state get() = NativeHeap.of<Pair<CameraEngine, StatefulChannel<Bearing>>>(real)

    @Implementation fun _bearingChannel() = state.second
    @Implementation fun onClicked() = state.first.setBearing(0.0)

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
    @Implementation fun setActiveLevelIndex(index: Long) = model.setActiveLevelIndex(index)
    @Implementation fun isLevelMarked(index: Int) = model.isLevelMarked(index)

    companion object {
        @JvmStatic @Implementation fun _constructor(map: Map) = NativeHeap.put(IndoorModel(NativeHeap.of<MapEngine>(map).camera))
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

@Implements(className = "ru.alneria.sdk.map.MyLocationControlModel")
class ShadowMyLocationControlModel {
    @RealObject lateinit var real: NativeObject
    private val model get() = NativeHeap.of<MyLocationModel>(real)

    @Implementation fun _isEnabledChannel(): StatefulChannel<Boolean> = model.enabled
    @Implementation fun _isEnabled() = model.enabled.value
    @Implementation fun _followStateChannel(): StatefulChannel<CameraFollowState> = model.followState
    @Implementation fun _followState() = model.followState.value
    @Implementation fun onClicked() = model.onClicked()

    companion object {
        @JvmStatic @Implementation fun _constructor(map: Map) = NativeHeap.put(MyLocationModel(NativeHeap.of<MapEngine>(map).camera))
    }
}
