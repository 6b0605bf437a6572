/*
 * Holds the state of the card for adding a road event and sends the event when asked. The user's
 * choices (type, lanes, description) live in stateful channels that the UI writes through the on…
 * methods, and derived channels recompute whether lanes can be picked and whether sending is
 * allowed. From construction on, the model follows camera changes and keeps the marker's screen
 * position on the camera's position point inside the padded viewport. Sending reads the camera's
 * geo point and the current choices in a main-thread coroutine, awaits the manager's future and
 * pushes the result to resultChannel. Close cancels that coroutine and releases the camera
 * resources.
 */
package ru.alneria.sdk.road_events

import java.util.EnumSet
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import ru.alneria.sdk.Channel
import ru.alneria.sdk.DGis
import ru.alneria.sdk.Future
import ru.alneria.sdk.Global
import ru.alneria.sdk.MutableChannel
import ru.alneria.sdk.MutableStatefulChannel
import ru.alneria.sdk.ScreenPoint
import ru.alneria.sdk.ScreenSize
import ru.alneria.sdk.StatefulChannel
import ru.alneria.sdk.await
import ru.alneria.sdk.coordinates.GeoPoint
import ru.alneria.sdk.map
import ru.alneria.sdk.map.CameraChangeReason
import ru.alneria.sdk.map.CameraPositionPoint
import ru.alneria.sdk.map.Map
import ru.alneria.sdk.map.Padding
import ru.alneria.sdk.mapChannels
import ru.alneria.sdk.platform.DirectUiThreadExecutor

/**
 * Модель управления карточкой и логики по добавлению события
 *
 * @param roadEventManager Экземпляр [RoadEventManager].
 * @param map Экземпляр [Map].
 */
public class AddRoadEventCardModel(
    private val roadEventManager: RoadEventManager,
    private val map: Map
) : AutoCloseable {
    private val _eventTypeChannel = MutableStatefulChannel(RoadEventType.ACCIDENT)

    /**
     * Канал для получения текущего типа события
     *
     * Начальное значение [RoadEventType.ACCIDENT]
     */
    public val eventTypeChannel: StatefulChannel<RoadEventType> =
        _eventTypeChannel

    /**
     * Starts empty. onLaneClicked always publishes a new set and never mutates the one subscribers
     * already hold.
     */
    private val _lanesChannel = MutableStatefulChannel(EnumSet.noneOf(Lane::class.java))

    /**
     * Канал с выбранными полосами, для которых добавляется событие.
     */
    public val lanesChannel: StatefulChannel<EnumSet<Lane>> = _lanesChannel

    /**
     * Канал для получения признака возможности выбора полос
     *
     * В зависимости от [eventTypeChannel]
     */
    public val canSelectLanesChannel: StatefulChannel<Boolean> =
        eventTypeChannel.map { type ->
            // Полосы передаются только для событий этих типов
            type == RoadEventType.ACCIDENT ||
                type == RoadEventType.ROAD_WORKS ||
                type == RoadEventType.OTHER
        }

    private val _descriptionChannel = MutableStatefulChannel("")

    /**
     * Канал с текущим описанием
     *
     * Начальное значение - пустая строка
     */
    public val descriptionChannel: StatefulChannel<String> =
        _descriptionChannel

    /**
     * This origin value lasts only until the init block computes the real position from the
     * camera.
     */
    private val _markerPositionChannel = MutableStatefulChannel(ScreenPoint(0f, 0f))

    /**
     * Канал для получения позиции иконки, маркирующей местоположения добавляемого события,
     * в экранных координатах.
     */
    public val markerPositionChannel: StatefulChannel<ScreenPoint> =
        _markerPositionChannel

    /**
     * Канал для получения признака возможности отправить событие.
     * В зависимости от [eventTypeChannel] и [descriptionChannel].
     */
    public val canSendChannel: StatefulChannel<Boolean> =
        eventTypeChannel.mapChannels(descriptionChannel) { type, description ->
            type != RoadEventType.COMMENT || description.isNotEmpty()
        }

    /**
     * It is created without an initial value and carries one AddEventResult for each send
     * coroutine that completes.
     */
    private val _resultChannel: MutableChannel<AddEventResult> =
        MutableChannel()

    /**
     * Канал с результатом добавления события после нажатия на кнопку "Отправить".
     */
    public val resultChannel: Channel<AddEventResult> = _resultChannel

    /**
     * Send coroutines run on the main dispatcher. Because close cancels this scope, a send still
     * pending at close never publishes its result.
     */
    private val coroutineScope = MainScope()

    /**
     * Holds the camera and its change subscription, which close releases together.
     */
    private val closeables = arrayListOf<AutoCloseable>()

    init {
        // The camera obtained here is kept for the model's lifetime and closed in close, not at
        // the end of this block.
        map.camera.also {
            closeables.add(it)
            // updateMarkerPosition depends only on size, padding and position point, so camera
            // changes for any other reason leave the marker where it is.
            closeables.add(
                it.changed
                    .connect(DirectUiThreadExecutor) { cameraMove ->
                        if (cameraMove.changeReasons.contains(CameraChangeReason.SIZE) ||
                            cameraMove.changeReasons.contains(CameraChangeReason.PADDING) ||
                            cameraMove.changeReasons.contains(CameraChangeReason.POSITION_POINT)
                        ) {
                            updateMarkerPosition(it.size, it.positionPoint, it.padding)
                        }
                    }
            )
            // Computes the position once up front, so the marker has a place before any camera
            // change arrives.
            updateMarkerPosition(it.size, it.positionPoint, it.padding)
        }
    }

    /**
     * Метод, вызываемый на событие нажатия типа события.
     *
     * [eventTypeChannel]
     */
    public fun onEventTypeClicked(type: RoadEventType) {
        _eventTypeChannel.value = type
    }

    /**
     * Метод, вызываемый на событие нажатия полосы для события.
     *
     * Метод изменит [lanesChannel] -- добавит или удалит нажатую полосу,
     * в зависимости от того, была ли уже выбрана данная полоса.
     */
    public fun onLaneClicked(lane: Lane) {
        // The set is cloned so that the set already published in the channel stays unchanged.
        // Clicking the same lane twice restores the original selection.
        val newLanes = _lanesChannel.value.clone()
        if (lane in newLanes) {
            newLanes.remove(lane)
        } else {
            newLanes.add(lane)
        }
        _lanesChannel.value = newLanes
    }

    /**
     * Метод, вызываемый на событие изменения текущего введенного описания
     *
     * [descriptionChannel]
     */
    public fun onDescriptionEntered(description: String) {
        _descriptionChannel.value = description
    }

    /**
     * Метод, вызываемый на нажатие на кнопку "Отправить"
     *
     * Метод отправит данные на создание события,
     * результат будет доступен в [resultChannel]
     */
    public fun onSendClicked() {
        coroutineScope.launch {
            // A separate camera reference is taken and closed by use as soon as its geo point is
            // read. The event is placed at the camera target at click time.
            val point = map.camera.use { camera ->
                camera.position.point
            }
            // Channel values are read when the coroutine runs. await suspends without blocking the
            // main thread.
            val result = sendEvent(
                roadEventManager,
                eventType = eventTypeChannel.value,
                location = point,
                lanes = lanesChannel.value,
                description = descriptionChannel.value
            ).await()
            _resultChannel.send(result)
        }
    }

    /**
     * Maps the fractional position point into the area left inside the padding. For example, with
     * width 1000, padding 100 left and 100 right and fraction 0.5, minX is 100, maxX is 900, and x
     * is 100 + 0.5 × 800 = 500.
     */
    private fun updateMarkerPosition(size: ScreenSize, positionPoint: CameraPositionPoint, padding: Padding) {
        val minX = padding.left
        val maxX = size.width - padding.right
        val minY = padding.top
        val maxY = size.height - padding.bottom
        _markerPositionChannel.value = ScreenPoint(
            x = minX.lerp(maxX, positionPoint.x),
            y = minY.lerp(maxY, positionPoint.y),
        )
    }

    /**
     * Cancelling first stops any coroutine from publishing after close. Clearing the list keeps a
     * second close from closing things again.
     */
    override fun close() {
        coroutineScope.cancel()
        closeables.forEach { it.close() }
        closeables.clear()
    }
}

/**
 * Linear interpolation: fraction 0 gives this and 1 gives stop. There is no clamping, so fractions
 * outside 0..1 extrapolate.
 */
private fun Float.lerp(stop: Float, fraction: Float): Float {
    return this + fraction * (stop - this)
}

private fun sendEvent(
    manager: RoadEventManager,
    eventType: RoadEventType,
    location: GeoPoint,
    lanes: EnumSet<Lane>,
    description: String
): Future<AddEventResult> {
    // use closes the object from the Global call once the when has returned a future, before that
    // future completes. The when covers every type, but only accident, road works and other pass
    // lanes, which matches canSelectLanesChannel.
    return Global.`$setupBssEventsSourceFromSdk`(DGis.context()).use {
        when (eventType) {
            RoadEventType.ACCIDENT -> manager.createAccident(location, lanes, description)
            RoadEventType.ROAD_WORKS -> manager.createRoadWorks(location, lanes, description)
            RoadEventType.CAMERA -> manager.createCamera(location, description)
            RoadEventType.COMMENT -> manager.createComment(location, description)
            RoadEventType.ROAD_RESTRICTION -> manager.createRoadRestriction(location, description)
            RoadEventType.OTHER -> manager.createOther(location, lanes, description)
        }
    }
}
