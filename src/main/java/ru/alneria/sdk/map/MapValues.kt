/*
 * Plain values and enumerations of the map: units, device metrics, theme and the options the map
 * and its objects take.
 */
package ru.alneria.sdk.map

import ru.alneria.sdk.Color
import ru.alneria.sdk.coordinates.GeoPoint

data class Zoom(val value: Float)

data class StyleZoom(val value: Float)

/* Наклон камеры от надира в градусах */
data class Tilt(val value: Float)

data class ZIndex(val value: Int)

data class Opacity(val value: Float)

data class LogicalPixel(val value: Float)

data class DevicePpi(val value: Int)

data class DeviceDensity(val value: Float)

data class Fps(val value: Int)

data class MapId(val value: Long)

/* Точка привязки в долях размера объекта; (0.5, 0.5) - центр */
data class Anchor(val x: Float = 0.5f, val y: Float = 0.5f)

/* Тема карты; loadingBackground - цвет, пока карта не отрисована */
data class MapTheme(val loadingBackground: Color)

enum class GraphicsPreset { LITE }

enum class GraphicsApi { VULKAN }

enum class MapVisibilityState { VISIBLE, HIDDEN }

enum class MapRenderMode { SURFACE, TEXTURE }

enum class MapDataLoadingState

enum class ProductType { DGIS }

/* Стороны, системные отступы которых добавляются к отступам копирайта; value - бит маски */
enum class CopyrightInsetsSide(val value: Int) {
    LEFT(1), TOP(2), RIGHT(4), BOTTOM(8);

    companion object {
        fun all(): Int = entries.fold(0) { mask, side -> mask or side.value }
    }
}

enum class DgisSourceWorkingMode { HYBRID_ONLINE_FIRST }

enum class AnimationMode { NORMAL }

enum class TextHorizontalAlignment { AUTO }

enum class TextPlacement { BOTTOM_CENTER }

/* Жест, который карта применяет; SHIFT - сдвиг карты одним пальцем */
enum class TransformGesture { SHIFT }

enum class RoadEventDisplayCategory

enum class RouteMapObjectCalloutLabelDisplayMode { ABSOLUTE_VALUES }

enum class RouteMapObjectCalloutLabelFlag

enum class RouteMapObjectPermanentDisplayFlag

enum class RouteMapObjectPassedDistanceVisualization

data class PolylineOptions(val points: List<GeoPoint>)

class DashedPolylineOptions

class GradientPolylineOptions

class MapDirection

class Alignment

class AttributeValue

class AnimationSettings

class CalloutMapPosition

class RoadEventFilterData

class ActiveLevelMode

class OverviewMode
