/*
 * Stand-in for the native map engine (the renderer is not rebuilt): a map whose camera position,
 * zoom, tilt and bearing follow the calls and gestures, a Web Mercator projection between geo and
 * screen points, sources that keep the objects added to them, a gesture recognizer that turns
 * touches into taps, long touches and drags, and the control models that change the camera.
 */
package stubs.sdk.map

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
import ru.alneria.sdk.Duration
import ru.alneria.sdk.LevelId
import ru.alneria.sdk.MutableChannel
import ru.alneria.sdk.MutableStatefulChannel
import ru.alneria.sdk.ScreenPoint
import ru.alneria.sdk.ScreenSize
import ru.alneria.sdk.coordinates.Bearing
import ru.alneria.sdk.coordinates.GeoPoint
import ru.alneria.sdk.map.BySystem
import ru.alneria.sdk.map.CameraBehaviour
import ru.alneria.sdk.map.CameraChange
import ru.alneria.sdk.map.CameraChangeReason
import ru.alneria.sdk.map.CameraPosition
import ru.alneria.sdk.map.CameraPositionPoint
import ru.alneria.sdk.map.CameraState
import ru.alneria.sdk.map.CameraZoomRestrictions
import ru.alneria.sdk.map.DeviceDensity
import ru.alneria.sdk.map.DevicePpi
import ru.alneria.sdk.map.DragBeginData
import ru.alneria.sdk.map.Map
import ru.alneria.sdk.map.MapAppearance
import ru.alneria.sdk.map.MapControllerOptions
import ru.alneria.sdk.map.MapObject
import ru.alneria.sdk.map.MapTheme
import ru.alneria.sdk.map.MapVisibilityState
import ru.alneria.sdk.map.Padding
import ru.alneria.sdk.map.ProductType
import ru.alneria.sdk.map.RenderedObjectInfo
import ru.alneria.sdk.map.TouchPointState
import ru.alneria.sdk.map.Zoom
import ru.alneria.sdk.map.ZoomControlButton
import ru.alneria.sdk.Color
import stubs.sdk.NativeHeap
import stubs.sdk.StubFuture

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

    /** The objects of every source drawn within [radius] of [point], the last added first. */
    fun objectsAt(point: ScreenPoint, radius: Float): List<RenderedObjectInfo> =
        sources.flatMap { NativeHeap.of<SourceEngine>(it).objects }.asReversed()
            .filter { (NativeHeap.of<Any>(it) as? ShapeEngine)?.hits(camera, point, radius) == true }
            .map(::RenderedObjectInfo)
}

internal class ControllerEngine(options: MapControllerOptions) {
    val map = MapEngine(options)
    val recognizer = RecognizerEngine(map)
    val mapHandle = Map(NativeHeap.put(map))
}

internal class SourceEngine {
    val objects = mutableListOf<MapObject>()
}

/** A polygon (closed contours) or a polyline (open, one contour) in geo points. */
internal class ShapeEngine(val contours: List<List<GeoPoint>>, private val closed: Boolean) {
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
    private fun worldSize() = 256.0 * 2.0.pow(position.zoom.value.toDouble()) * deviceDensity.value

    private fun world(p: GeoPoint): Pair<Double, Double> {
        val lat = p.latitude * PI / 180
        return (p.longitude + 180) / 360 * worldSize() to (0.5 - ln(tan(PI / 4 + lat / 2)) / (2 * PI)) * worldSize()
    }

    private fun geo(x: Double, y: Double) =
        GeoPoint((2 * atan(exp((0.5 - y / worldSize()) * 2 * PI)) - PI / 2) * 180 / PI, x / worldSize() * 360 - 180)

    /** The screen point of the camera position: the position point inside the padded area. */
    fun center() = ScreenPoint(
        padding.left + (size.width - padding.left - padding.right) * positionPoint.x,
        padding.top + (size.height - padding.top - padding.bottom) * positionPoint.y,
    )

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
 * Recognizes one-finger gestures from the touch points of each event: a press and release within
 * [LONG_TOUCH_MS] without moving past [SLOP] is a tap, a longer one a long touch, and moving past
 * [SLOP] drags the map under the finger.
 */
internal class RecognizerEngine(private val map: MapEngine) {
    val tap = MutableChannel<ScreenPoint>()
    val longTouch = MutableChannel<ScreenPoint>()
    val dragBegin = MutableChannel<DragBeginData>()
    val dragMove = MutableChannel<ScreenPoint>()
    val dragEnd = MutableChannel<Boolean>()
    val objectTapped = MutableChannel<List<RenderedObjectInfo>>()
    val objectLongTouched = MutableChannel<List<RenderedObjectInfo>>()
    private val points = mutableListOf<Pair<ScreenPoint, TouchPointState>>()
    private var pressedAt: Duration? = null
    private var start = ScreenPoint()
    private var last = ScreenPoint()
    private var dragging = false

    fun addTouchPoint(point: ScreenPoint, state: TouchPointState) {
        points += point to state
    }

    fun process(time: Duration): Boolean {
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
                    camera.update(CameraChangeReason.STATE) { camera.state = CameraState.BUSY }
                    dragBegin.send(DragBeginData())
                }
                if (dragging) {
                    camera.shift(last.x - point.x, last.y - point.y)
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

    fun cancel() {
        points.clear()
        pressedAt = null
        if (dragging) map.camera.update(CameraChangeReason.STATE) { map.camera.state = CameraState.FREE }
        dragging = false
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

/** The stand-in's map has no buildings with levels, so the list stays empty. */
internal class IndoorModel {
    val levelNames = MutableStatefulChannel(emptyList<String>())
    val activeLevelIndex = MutableStatefulChannel<Long?>(null)
    var markedLevels = emptySet<LevelId>()
}
