/*
 * Values the camera takes and reports: its position, the point of the screen it is centred on, its
 * padding, its state and behaviour, and the changes it announces.
 */
package ru.alneria.sdk.map

import android.view.View
import java.util.EnumSet
import ru.alneria.sdk.NativeObject
import ru.alneria.sdk.coordinates.Bearing
import ru.alneria.sdk.coordinates.GeoPoint

/* Позиция камеры: точка, масштаб, наклон и поворот */
data class CameraPosition(
    val point: GeoPoint,
    val zoom: Zoom = Zoom(0f),
    val tilt: Tilt = Tilt(0f),
    val bearing: Bearing = Bearing(0.0),
)

/* Положение точки позиции камеры на экране, в долях ширины и высоты */
data class CameraPositionPoint(val x: Float = 0.5f, val y: Float = 0.5f)

/* Отступы области карты от краёв экрана в пикселях */
data class Padding(val left: Float = 0f, val top: Float = 0f, val right: Float = 0f, val bottom: Float = 0f)

/**
 * The padding that leaves [view] as the map's working area inside [mapView].
 */
fun getPadding(view: View, mapView: View): Padding {
    val at = IntArray(2).also(view::getLocationInWindow)
    val mapAt = IntArray(2).also(mapView::getLocationInWindow)
    val left = (at[0] - mapAt[0]).toFloat()
    val top = (at[1] - mapAt[1]).toFloat()
    return Padding(left, top, mapView.width - left - view.width, mapView.height - top - view.height)
}

data class CameraChange(val changeReasons: EnumSet<CameraChangeReason>)

enum class CameraChangeReason { POSITION, POSITION_POINT, PADDING, SIZE, DEVICE_PPI, BEHAVIOUR, STATE }

/* BUSY while a gesture or a move drives the camera */
enum class CameraState { FREE, BUSY }

/* Слежение камеры за местоположением; null - без слежения */
data class CameraBehaviour(val position: FollowPosition? = null, val tilt: FollowTilt? = null)

data class FollowPosition(val bearing: FollowBearing, val styleZoom: FollowStyleZoom)

enum class FollowBearing { OFF, ON }

enum class FollowStyleZoom { ON }

enum class FollowTilt { ON }

/* Камера следует за местоположением устройства или нет */
enum class CameraFollowState { OFF, FOLLOW_POSITION }

class CameraPositionChange

class CameraViewPoint

class CameraTransactionGuard(nativePtr: Long) : NativeObject(nativePtr)

class StyleZoomToTiltRelation(nativePtr: Long) : NativeObject(nativePtr)
