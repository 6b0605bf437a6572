/*
 * Stand-in for the native map engine (the renderer is not rebuilt): a map whose camera position,
 * zoom, tilt and bearing follow the calls and gestures, a Web Mercator projection between geo and
 * screen points, sources that keep the objects added to them (simple objects drawn close together
 * show as one cluster), a gesture recognizer that turns touches into taps, long touches, drags and
 * pinches, the control models that change the camera, one building with indoor levels, the device's
 * location from the Android location manager, and GeoJSON lines and polygons.
 */
package stubs.sdk.map

import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import java.util.EnumSet
import java.util.concurrent.Executor
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.hypot
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.tan
import org.json.JSONArray
import org.json.JSONObject
import ru.alneria.sdk.DgisObjectId
import ru.alneria.sdk.Duration
import ru.alneria.sdk.LevelId
import ru.alneria.sdk.MutableChannel
import ru.alneria.sdk.MutableStatefulChannel
import ru.alneria.sdk.ScreenPoint
import ru.alneria.sdk.ScreenSize
import ru.alneria.sdk.coordinates.Bearing
import ru.alneria.sdk.coordinates.GeoPoint
import ru.alneria.sdk.geometry.GeoPointWithElevation
import ru.alneria.sdk.geometry.GeoRect
import ru.alneria.sdk.geometry.Geometry
import ru.alneria.sdk.geometry.GeometryKind
import ru.alneria.sdk.geometry.PolygonGeometry
import ru.alneria.sdk.geometry.PolylineGeometry
import ru.alneria.sdk.getGlobalApplicationContext
import ru.alneria.sdk.map.BySystem
import ru.alneria.sdk.map.CameraBehaviour
import ru.alneria.sdk.map.CameraChange
import ru.alneria.sdk.map.CameraChangeReason
import ru.alneria.sdk.map.CameraFollowState
import ru.alneria.sdk.map.CameraPosition
import ru.alneria.sdk.map.CameraPositionPoint
import ru.alneria.sdk.map.CameraState
import ru.alneria.sdk.map.CameraZoomRestrictions
import ru.alneria.sdk.map.DeviceDensity
import ru.alneria.sdk.map.DevicePpi
import ru.alneria.sdk.map.DragBeginData
import ru.alneria.sdk.map.FollowBearing
import ru.alneria.sdk.map.FollowPosition
import ru.alneria.sdk.map.FollowStyleZoom
import ru.alneria.sdk.map.LogicalPixel
import ru.alneria.sdk.map.Map
import ru.alneria.sdk.map.MapAppearance
import ru.alneria.sdk.map.MapControllerOptions
import ru.alneria.sdk.map.MapObject
import ru.alneria.sdk.map.MapTheme
import ru.alneria.sdk.map.MapVisibilityState
import ru.alneria.sdk.map.Padding
import ru.alneria.sdk.map.ProductType
import ru.alneria.sdk.map.RenderedObjectInfo
import ru.alneria.sdk.map.SimpleClusterObject
import ru.alneria.sdk.map.SimpleClusterOptions
import ru.alneria.sdk.map.SimpleMapObject
import ru.alneria.sdk.map.Tilt
import ru.alneria.sdk.map.TouchPointState
import ru.alneria.sdk.map.TransformGesture
import ru.alneria.sdk.map.ZIndex
import ru.alneria.sdk.map.Zoom
import ru.alneria.sdk.map.ZoomControlButton
import ru.alneria.sdk.Color
import ru.alneria.sdk.routing.RouteIndex
import ru.alneria.sdk.routing.TrafficRoute
import stubs.sdk.NativeHeap
import stubs.sdk.StubFuture
import stubs.sdk.geometry.GeometryState
import stubs.sdk.routing.RouteData

internal val inline = Executor { it.run() }

internal val lightTheme = MapTheme(Color(0xFFF2EFE9.toInt()))
internal val darkTheme = MapTheme(Color(0xFF1F2328.toInt()))

internal fun effectiveTheme(appearance: MapAppearance, dark: Boolean): MapTheme =
    appearance.match({ if (dark) it.dark else it.light }, { it.theme })

internal class MapEngine(options: MapControllerOptions) {

    val camera = CameraEngine(options)
    val sources = options.sources.toMutableList()
    val interactive = MutableStatefulChannel(true)
    val hideCopyright = MutableStatefulChannel(false)
    val productType = MutableStatefulChannel(ProductType.DGIS)
    val visibility = MutableStatefulChannel(MapVisibilityState.HIDDEN)
    var appearance = options.mapAppearance ?: MapAppearance(BySystem(lightTheme, darkTheme))
        set(value) {
            field = value
            theme.value = effectiveTheme(value, darkMode)
        }
    var darkMode = false
        set(value) {
            field = value
            theme.value = effectiveTheme(appearance, value)
        }
    val theme = MutableStatefulChannel(effectiveTheme(appearance, false))
    private var active = false
    private val renderWaits = mutableListOf<StubFuture<Boolean>>()

    /** Completes once the map is active on a surface of some size: then it is drawn. */
    fun waitForRendering(): StubFuture<Boolean> = StubFuture<Boolean>().also { renderWaits += it; render() }

    fun setActive(active: Boolean) {
        this.active = active
        render()
    }

    fun setSurfaceSize(size: ScreenSize) {
        camera.update(CameraChangeReason.SIZE) { camera.size = size }
        render()
    }

    private fun render() {
        if (!active || camera.size.width <= 0 || camera.size.height <= 0) return
        renderWaits.toList().also { renderWaits.clear() }.forEach { it.resolve(true) }
    }

    /** What every source draws within [radius] of [point], the last added first. */
    fun objectsAt(point: ScreenPoint, radius: Float): List<RenderedObjectInfo> =
        sources.flatMap { NativeHeap.of<SourceEngine>(it).drawn(camera) }.asReversed()
            .filter { it.second.hits(camera, point, radius) }.map { it.first }.distinct().map(::RenderedObjectInfo)
}

internal class BuilderState {
    var options = MapControllerOptions()
    var size = ScreenSize()
}

internal class ControllerEngine(options: MapControllerOptions) {
    val map = MapEngine(options)
    val recognizer = RecognizerEngine(map)
    val mapHandle = Map(NativeHeap.put(map))
}

internal class SourceEngine {
    val objects = mutableListOf<MapObject>()
    val highlighted = MutableStatefulChannel(emptyList<DgisObjectId>())

    /**
     * Each visible object with what a tap on it finds: simple objects whose centres are drawn
     * within [CLUSTER_PX] of the first of a group are found as that group's cluster.
     */
    fun drawn(camera: CameraEngine): List<Pair<MapObject, ShapeEngine>> {
        val shapes = objects.mapNotNull { item -> (NativeHeap.of<Any>(item) as? ShapeEngine)?.takeIf { it.visible.value }?.let { item to it } }
        val groups = mutableListOf<MutableList<Pair<MapObject, ShapeEngine>>>()
        for (shape in shapes.filter { it.first is SimpleMapObject }) {
            val at = camera.toScreen(shape.second.centre())
            groups.firstOrNull { distance(camera.toScreen(it[0].second.centre()), at) < CLUSTER_PX }?.add(shape) ?: groups.add(mutableListOf(shape))
        }
        val clusters = groups.filter { it.size > 1 }.flatMap { group ->
            val centres = group.map { it.second.centre() }
            val position = GeoPointWithElevation(centres.map { it.latitude }.average(), centres.map { it.longitude }.average())
            val cluster = SimpleClusterObject(NativeHeap.put(ClusterEngine(group.map { it.first as SimpleMapObject }, position)))
            group.map { it.first to cluster }
        }.toMap()
        return shapes.map { (clusters[it.first] ?: it.first) to it.second }
    }

    private companion object {
        const val CLUSTER_PX = 40f
    }
}

internal class ClusterEngine(val objects: List<SimpleMapObject>, val position: GeoPointWithElevation) {
    var options = SimpleClusterOptions(icon = null, text = objects.size.toString())
}

/** A polygon (closed contours) or a polyline (open, one contour) in geo points, drawn while visible. */
internal open class ShapeEngine(var contours: List<List<GeoPoint>>, var closed: Boolean) {
    val visible = MutableStatefulChannel(true)

    fun bounds() = contours.flatten().let { p ->
        GeoRect(GeoPoint(p.minOf { it.latitude }, p.minOf { it.longitude }), GeoPoint(p.maxOf { it.latitude }, p.maxOf { it.longitude }))
    }

    fun centre() = bounds().let { GeoPoint((it.southWestPoint.latitude + it.northEastPoint.latitude) / 2, (it.southWestPoint.longitude + it.northEastPoint.longitude) / 2) }

    fun hits(camera: CameraEngine, point: ScreenPoint, radius: Float): Boolean {
        val screen = contours.map { contour -> contour.map(camera::toScreen) }
        if (closed && screen.any { inside(it, point) }) return true
        return screen.any { contour ->
            val edges = if (closed) contour.zipWithNext() + (contour.last() to contour.first()) else contour.zipWithNext()
            contour.size == 1 && distance(contour[0], point) <= radius || edges.any { (a, b) -> segmentDistance(a, b, point) <= radius }
        }
    }

    private fun inside(polygon: List<ScreenPoint>, p: ScreenPoint): Boolean {
        var inside = false
        for (i in polygon.indices) {
            val a = polygon[i]
            val b = polygon[(i + 1) % polygon.size]
            if ((a.y > p.y) != (b.y > p.y) && p.x < a.x + (p.y - a.y) / (b.y - a.y) * (b.x - a.x)) inside = !inside
        }
        return inside
    }

    private fun segmentDistance(a: ScreenPoint, b: ScreenPoint, p: ScreenPoint): Float {
        val dx = b.x - a.x
        val dy = b.y - a.y
        val t = if (dx == 0f && dy == 0f) 0f else (((p.x - a.x) * dx + (p.y - a.y) * dy) / (dx * dx + dy * dy)).coerceIn(0f, 1f)
        return distance(ScreenPoint(a.x + t * dx, a.y + t * dy), p)
    }
}

/** A polygon or polyline object with what is set on it: its layer, level and style. */
internal class SimpleObjectEngine(contours: List<List<GeoPoint>>, closed: Boolean, var zIndex: ZIndex = ZIndex(0), var levelId: LevelId? = null,
    var color: Color = Color(), var width: LogicalPixel = LogicalPixel(1f), var strokeColor: Color = Color()) : ShapeEngine(contours, closed) {
    var erasedPart = 0.0
}

/** An object of a geometry, drawn as the geometry's lines or polygon. */
internal class GeometryObjectEngine(geometry: Geometry) : ShapeEngine(emptyList(), false) {
    val geometry = MutableStatefulChannel(geometry)

    init {
        setGeometry(geometry)
    }

    fun setGeometry(geometry: Geometry) {
        val state = NativeHeap.of<GeometryState>(geometry)
        contours = state.contours
        closed = state.kind == GeometryKind.POLYGON
        this.geometry.value = geometry
    }
}

/** A route drawn as the line through its points. */
internal class RouteObjectEngine(val route: TrafficRoute, isActive: Boolean, val index: RouteIndex) :
    ShapeEngine(listOf(NativeHeap.of<RouteData>(route).points), closed = false) {
    val active = MutableStatefulChannel(isActive)
}

/** The lines and polygons of a GeoJSON object, a feature or a feature collection. */
internal fun geoJson(json: JSONObject): List<Geometry> = when (json.getString("type")) {
    "FeatureCollection" -> json.getJSONArray("features").let { features -> (0 until features.length()).flatMap { geoJson(features.getJSONObject(it)) } }
    "Feature" -> geoJson(json.getJSONObject("geometry"))
    "LineString" -> listOf(PolylineGeometry(geoJsonPoints(json.getJSONArray("coordinates"))))
    "Polygon" -> json.getJSONArray("coordinates").let { rings -> listOf(PolygonGeometry((0 until rings.length()).map { geoJsonPoints(rings.getJSONArray(it)) })) }
    else -> emptyList()
}

private fun geoJsonPoints(points: JSONArray) = (0 until points.length()).map { points.getJSONArray(it).let { p -> GeoPoint(p.getDouble(1), p.getDouble(0)) } }

internal fun distance(a: ScreenPoint, b: ScreenPoint) = hypot(a.x - b.x, a.y - b.y)

internal class CameraEngine(options: MapControllerOptions) {
    var zoomRestrictions = options.zoomRestrictions ?: CameraZoomRestrictions()
    var position = clamp(options.position ?: CameraPosition(GeoPoint(0.0, 0.0)))
        set(value) {
            field = clamp(value)
        }
    var positionPoint = options.positionPoint ?: CameraPositionPoint()
    var padding = Padding()
    var size = ScreenSize()
    var devicePpi = DevicePpi(160)
    var deviceDensity = DeviceDensity(1f)
    var behaviour = CameraBehaviour()
    var state = CameraState.FREE
    val changed = MutableChannel<CameraChange>()

    private fun clamp(p: CameraPosition) =
        p.copy(zoom = Zoom(p.zoom.value.coerceIn(zoomRestrictions.minZoom.value, zoomRestrictions.maxZoom.value)))

    /** Applies [change] and tells the camera's listeners why it changed. */
    fun update(vararg reasons: CameraChangeReason, change: () -> Unit) {
        change()
        changed.send(CameraChange(EnumSet.copyOf(reasons.toList())))
    }

    /** A channel of what [value] reads, following every camera change. */
    fun <T> follow(value: () -> T): MutableStatefulChannel<T> =
        MutableStatefulChannel(value()).also { channel -> changed.connect(inline) { channel.value = value() } }

    // Web Mercator: the world is 256 logical pixels wide at zoom 0 and doubles with each zoom step.
    private fun worldSize(zoom: Float = position.zoom.value) = 256.0 * 2.0.pow(zoom.toDouble()) * deviceDensity.value

    // Where p lies on the world map, in fractions of its width from the top left.
    private fun fraction(p: GeoPoint): Pair<Double, Double> {
        val lat = p.latitude * PI / 180
        return (p.longitude + 180) / 360 to 0.5 - ln(tan(PI / 4 + lat / 2)) / (2 * PI)
    }

    private fun world(p: GeoPoint) = fraction(p).let { (x, y) -> x * worldSize() to y * worldSize() }

    private fun geoOfFraction(x: Double, y: Double) = GeoPoint((2 * atan(exp((0.5 - y) * 2 * PI)) - PI / 2) * 180 / PI, x * 360 - 180)

    private fun geo(x: Double, y: Double) = geoOfFraction(x / worldSize(), y / worldSize())

    /** The screen point of the camera position: the position point inside the padded area. */
    fun center(size: ScreenSize = this.size) = ScreenPoint(
        padding.left + (size.width - padding.left - padding.right) * positionPoint.x,
        padding.top + (size.height - padding.top - padding.bottom) * positionPoint.y,
    )

    private fun clampedZoom(zoom: Double) = Zoom(zoom.toFloat().coerceIn(zoomRestrictions.minZoom.value, zoomRestrictions.maxZoom.value))

    /** The position that shows [points] whole and centred in what [area] leaves of a screen of [size]. */
    fun fit(points: List<GeoPoint>, area: Padding?, size: ScreenSize?, tilt: Tilt?, bearing: Bearing?): CameraPosition {
        val screen = size ?: this.size
        val inside = area ?: padding
        val turn = (bearing ?: position.bearing).value
        val drawn = points.map { fraction(it).let { (x, y) -> rotate(x, y, -turn) } }
        val (minX, maxX) = drawn.minOf { it.first } to drawn.maxOf { it.first }
        val (minY, maxY) = drawn.minOf { it.second } to drawn.maxOf { it.second }
        val width = screen.width - inside.left - inside.right
        val height = screen.height - inside.top - inside.bottom
        val zoom = clampedZoom(log2(minOf(width / (maxX - minX), height / (maxY - minY)) / worldSize(0f)))
        // The camera point is drawn at center(); the middle of the points goes to the middle of the area.
        val (midX, midY) = rotate((minX + maxX) / 2, (minY + maxY) / 2, turn)
        val c = center(screen)
        val (dx, dy) = rotate((inside.left + width / 2 - c.x).toDouble(), (inside.top + height / 2 - c.y).toDouble(), turn)
        val scale = worldSize(zoom.value)
        return CameraPosition(geoOfFraction(midX - dx / scale, midY - dy / scale), zoom, tilt ?: position.tilt, Bearing(turn))
    }

    /** The position, zoomed out only as far as it takes to show [points] on a screen of [size]. */
    fun zoomOutToFit(points: List<GeoPoint>, size: ScreenSize?): CameraPosition {
        val screen = size ?: this.size
        val c = center(screen)
        val (px, py) = fraction(position.point)
        fun limit(d: Double, from: Float, extent: Int) = if (d > 0) (extent - from) / d else if (d < 0) from / -d else Double.MAX_VALUE
        val fits = points.minOfOrNull { p ->
            val (dx, dy) = fraction(p).let { (x, y) -> rotate(x - px, y - py, -position.bearing.value) }
            minOf(limit(dx, c.x, screen.width), limit(dy, c.y, screen.height))
        } ?: Double.MAX_VALUE
        return position.copy(zoom = clampedZoom(minOf(position.zoom.value.toDouble(), log2(fits / worldSize(0f)))))
    }

    // With bearing b the map is turned by -b: what lies at bearing b from the centre is drawn up.
    private fun rotate(x: Double, y: Double, degrees: Double): Pair<Double, Double> {
        val a = degrees * PI / 180
        return x * cos(a) - y * sin(a) to x * sin(a) + y * cos(a)
    }

    fun toScreen(p: GeoPoint): ScreenPoint {
        val (px, py) = world(p)
        val (cx, cy) = world(position.point)
        val (dx, dy) = rotate(px - cx, py - cy, -position.bearing.value)
        val c = center()
        return ScreenPoint((c.x + dx).toFloat(), (c.y + dy).toFloat())
    }

    fun toMap(s: ScreenPoint): GeoPoint {
        val c = center()
        val (dx, dy) = rotate((s.x - c.x).toDouble(), (s.y - c.y).toDouble(), position.bearing.value)
        val (cx, cy) = world(position.point)
        return geo(cx + dx, cy + dy)
    }

    /** Moves what is drawn by (-dx, -dy) pixels. */
    fun shift(dx: Float, dy: Float) = update(CameraChangeReason.POSITION) {
        val c = center()
        position = position.copy(point = toMap(ScreenPoint(c.x + dx, c.y + dy)))
    }

    /** Zooms by [factor] keeping the geo point at [focus] in place. */
    fun scale(focus: ScreenPoint, factor: Float) = update(CameraChangeReason.POSITION) {
        val anchor = toMap(focus)
        position = position.copy(zoom = Zoom(position.zoom.value + log2(factor)))
        val moved = toScreen(anchor)
        val c = center()
        position = position.copy(point = toMap(ScreenPoint(c.x + moved.x - focus.x, c.y + moved.y - focus.y)))
    }

    fun setBearing(bearing: Double) = update(CameraChangeReason.POSITION) {
        position = position.copy(bearing = Bearing(bearing))
    }
}

/**
 * Recognizes gestures from the touch points of each event: a press and release within
 * [LONG_TOUCH_MS] without moving past [SLOP] is a tap, a longer one a long touch, moving past
 * [SLOP] drags the map under the finger, and two fingers pinch it.
 */
internal class RecognizerEngine(private val map: MapEngine) {
    val tap = MutableChannel<ScreenPoint>()
    val longTouch = MutableChannel<ScreenPoint>()
    val dragBegin = MutableChannel<DragBeginData>()
    val dragMove = MutableChannel<ScreenPoint>()
    val dragEnd = MutableChannel<Boolean>()
    val objectTapped = MutableChannel<List<RenderedObjectInfo>>()
    val objectLongTouched = MutableChannel<List<RenderedObjectInfo>>()
    val gestures: EnumSet<TransformGesture> = EnumSet.allOf(TransformGesture::class.java)
    private val points = mutableListOf<Pair<ScreenPoint, TouchPointState>>()
    private var pressedAt: Duration? = null
    private var start = ScreenPoint()
    private var last = ScreenPoint()
    private var dragging = false
    private var pinched: Pair<ScreenPoint, ScreenPoint>? = null

    fun addTouchPoint(point: ScreenPoint, state: TouchPointState) {
        points += point to state
    }

    fun process(time: Duration): Boolean {
        if (points.size > 1) return pinch()
        val (point, state) = points.firstOrNull() ?: return false
        points.clear()
        val camera = map.camera
        when (state) {
            TouchPointState.PRESSED -> {
                pressedAt = time
                start = point
                last = point
            }
            TouchPointState.MOVED -> {
                if (pressedAt == null) return false
                if (!dragging && distance(start, point) > SLOP) {
                    dragging = true
                    // A drag takes the camera over: it stops following the location.
                    camera.update(CameraChangeReason.STATE, CameraChangeReason.BEHAVIOUR) {
                        camera.state = CameraState.BUSY
                        camera.behaviour = CameraBehaviour()
                    }
                    dragBegin.send(DragBeginData())
                }
                if (dragging) {
                    if (TransformGesture.SHIFT in gestures) camera.shift(last.x - point.x, last.y - point.y)
                    last = point
                    dragMove.send(point)
                }
            }
            TouchPointState.RELEASED -> {
                val pressed = pressedAt ?: return false
                when {
                    dragging -> dragEnd.send(true)
                    (time - pressed).milliseconds < LONG_TOUCH_MS -> {
                        tap.send(point)
                        objectTapped.send(map.objectsAt(point, SLOP))
                    }
                    else -> {
                        longTouch.send(point)
                        objectLongTouched.send(map.objectsAt(point, SLOP))
                    }
                }
                cancel()
            }
        }
        return true
    }

    /**
     * Two fingers scale the map about their midpoint as far as their distance changes; the touch
     * they began from is then no tap or drag.
     */
    private fun pinch(): Boolean {
        val (a, b) = points.take(2).map { it.first }
        val released = points.any { it.second == TouchPointState.RELEASED }
        if (pressedAt != null) cancel()
        points.clear()
        pinched?.let { (c, d) -> map.camera.scale(ScreenPoint((a.x + b.x) / 2, (a.y + b.y) / 2), distance(a, b) / distance(c, d)) }
        pinched = if (released) null else a to b
        return true
    }

    fun cancel() {
        points.clear()
        pressedAt = null
        if (dragging) map.camera.update(CameraChangeReason.STATE) { map.camera.state = CameraState.FREE }
        dragging = false
        pinched = null
    }

    private companion object {
        const val SLOP = 10f
        const val LONG_TOUCH_MS = 500L
    }
}

/** A zoom button is enabled while the zoom can still go its way; each press zooms one step. */
internal class ZoomModel(private val camera: CameraEngine) {
    private fun canZoom(button: ZoomControlButton) = when (button) {
        ZoomControlButton.ZOOM_IN -> camera.position.zoom.value < camera.zoomRestrictions.maxZoom.value
        ZoomControlButton.ZOOM_OUT -> camera.position.zoom.value > camera.zoomRestrictions.minZoom.value
    }

    val enabled = ZoomControlButton.entries.associateWith { button -> camera.follow { canZoom(button) } }

    fun press(button: ZoomControlButton) {
        if (!canZoom(button)) return
        val step = if (button == ZoomControlButton.ZOOM_IN) 1f else -1f
        camera.update(CameraChangeReason.POSITION) { camera.position = camera.position.copy(zoom = Zoom(camera.position.zoom.value + step)) }
    }
}

/** A building with indoor plans: its outline, its levels from the lowest up, and the level entered at. */
internal class Building(val outline: GeoRect, val levels: List<Pair<LevelId, String>>, val entrance: Long)

internal val buildings = listOf(
    Building(GeoRect(GeoPoint(55.7540, 37.6200), GeoPoint(55.7560, 37.6230)), listOf("B1", "1", "2", "3").mapIndexed { i, name -> LevelId(i + 1L) to name }, 1),
)

/** The levels of the building under the camera position, once zoomed in to [INDOOR_ZOOM]. */
internal class IndoorModel(private val camera: CameraEngine) {
    private val chosen = mutableMapOf<Building, Long>()
    var markedLevels = emptySet<LevelId>()

    private fun building() = camera.position.takeIf { it.zoom.value >= INDOOR_ZOOM }?.point?.let { p ->
        buildings.firstOrNull { p.latitude in it.outline.southWestPoint.latitude..it.outline.northEastPoint.latitude && p.longitude in it.outline.southWestPoint.longitude..it.outline.northEastPoint.longitude }
    }

    val levelNames = camera.follow { building()?.levels?.map { it.second }.orEmpty() }
    val activeLevelIndex = camera.follow { building()?.let { chosen[it] ?: it.entrance } }

    fun setActiveLevelIndex(index: Long) {
        val building = building()?.takeIf { index in it.levels.indices } ?: return
        chosen[building] = index
        activeLevelIndex.value = index
    }

    fun isLevelMarked(index: Int) = building()?.levels?.getOrNull(index)?.first in markedLevels

    private companion object {
        const val INDOOR_ZOOM = 16f
    }
}

/** The device's location from the Android location manager; a click centres the camera on it and follows it. */
internal class MyLocationModel(private val camera: CameraEngine) : LocationListener {
    private val manager = getGlobalApplicationContext().getSystemService(LocationManager::class.java)
    private var location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
    val enabled = MutableStatefulChannel(location != null)
    val followState = camera.follow { if (camera.behaviour.position != null) CameraFollowState.FOLLOW_POSITION else CameraFollowState.OFF }

    init {
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, this, Looper.getMainLooper())
    }

    override fun onLocationChanged(location: Location) {
        this.location = location
        enabled.value = true
        if (camera.behaviour.position != null) moveTo(location)
    }

    fun onClicked() {
        val location = location ?: return
        camera.update(CameraChangeReason.BEHAVIOUR) { camera.behaviour = CameraBehaviour(FollowPosition(FollowBearing.OFF, FollowStyleZoom.ON)) }
        moveTo(location)
    }

    private fun moveTo(location: Location) = camera.update(CameraChangeReason.POSITION) {
        camera.position = camera.position.copy(point = GeoPoint(location.latitude, location.longitude))
    }
}
