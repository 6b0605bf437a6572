/*
 * Stand-in for the road event service behind ru.alneria.sdk.road_events: Robolectric shadows over
 * an in-memory list of events. Events this user adds are kept with a remover; events of others
 * (reported through StubRoadEvents.report) carry rating actions whose counts and states change
 * as they are set and reset.
 */
package stubs.sdk.road_events

import java.util.EnumSet
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import ru.alneria.sdk.Context
import ru.alneria.sdk.Future
import ru.alneria.sdk.MutableStatefulChannel
import ru.alneria.sdk.NativeObject
import ru.alneria.sdk.StatefulChannel
import ru.alneria.sdk.TimePoint
import ru.alneria.sdk.coordinates.GeoPoint
import ru.alneria.sdk.road_events.ActionResult
import ru.alneria.sdk.road_events.AddEventResult
import ru.alneria.sdk.road_events.Lane
import ru.alneria.sdk.road_events.Remover
import ru.alneria.sdk.road_events.RoadEvent
import ru.alneria.sdk.road_events.RoadEventAction
import ru.alneria.sdk.road_events.RoadEventActionState
import ru.alneria.sdk.road_events.RoadEventActionType
import ru.alneria.sdk.road_events.RoadEventManager
import ru.alneria.sdk.road_events.RoadEventType
import stubs.sdk.NativeHeap
import stubs.sdk.StubFuture

/**
 * StoredEvent records sit in the StubRoadEvents list, and every shadow reads its record back from
 * NativeHeap through state(); an action's handle holds the event with its action type. add answers
 * ERROR for a blank comment. rate answers ERROR once the event has left the list, or when the
 * action is already in the asked state. Setting one action of a pair first resets its partner:
 * after LIKE is set (count 1), setting DISLIKE leaves LIKE NOT_SET with count 0 and DISLIKE SET
 * with count 1. The remover takes the event out of the list, and from then on _remover gives null.
 */
class StoredEvent(
    val type: RoadEventType, val point: GeoPoint, val lanes: EnumSet<Lane>, val description: String,
    val author: String, val own: Boolean, val time: Long = System.currentTimeMillis(),
) {
    /** Comments are liked or disliked; other events are confirmed or disproved. */
    val actions = (if (type == RoadEventType.COMMENT) listOf(RoadEventActionType.LIKE, RoadEventActionType.DISLIKE)
        else listOf(RoadEventActionType.CONFIRMATION, RoadEventActionType.DISPROOF))
        .associateWith { MutableStatefulChannel(RoadEventAction.Info(RoadEventActionState.NOT_SET, 0)) }
}

object StubRoadEvents {
    val events = mutableListOf<StoredEvent>()

    /** An event of another user, as the service passes it on. */
    fun report(type: RoadEventType, point: GeoPoint, description: String, author: String): RoadEvent =
        StoredEvent(type, point, EnumSet.noneOf(Lane::class.java), description, author, own = false).also { events += it }.let(::roadEvent)

    fun roadEvent(event: StoredEvent) = RoadEvent(NativeHeap.put(event))

    fun add(type: RoadEventType, point: GeoPoint, lanes: EnumSet<Lane>, description: String): Future<AddEventResult> = StubFuture.of(
        if (type == RoadEventType.COMMENT && description.isBlank()) AddEventResult(ActionResult.ERROR)
        else AddEventResult(roadEvent(StoredEvent(type, point, lanes.clone(), description, "", own = true).also { events += it }))
    )

    /** Sets or resets [type] of [event]; setting one of a pair resets the other. */
    fun rate(event: StoredEvent, type: RoadEventActionType, set: Boolean): ActionResult {
        val channel = event.actions.getValue(type)
        if (event !in events || (channel.value.state == RoadEventActionState.SET) == set) return ActionResult.ERROR
        if (set) event.actions.filterKeys { it != type }.values.firstOrNull { it.value.state == RoadEventActionState.SET }?.let { change(it, false) }
        change(channel, set)
        return ActionResult.SUCCESS
    }

    private fun change(channel: MutableStatefulChannel<RoadEventAction.Info>, set: Boolean) {
        val count = channel.value.count ?: 0
        channel.value = if (set) RoadEventAction.Info(RoadEventActionState.SET, count + 1) else RoadEventAction.Info(RoadEventActionState.NOT_SET, count - 1)
    }
}

private fun <T> NativeObject.state(): T = NativeHeap.of(this)

private val EMPTY_LANES: EnumSet<Lane> = EnumSet.noneOf(Lane::class.java)

@Implements(className = "ru.alneria.sdk.road_events.RoadEventManager")
class ShadowRoadEventManager {
    @Implementation fun createAccident(location: GeoPoint, lanes: EnumSet<Lane>, description: String) = StubRoadEvents.add(RoadEventType.ACCIDENT, location, lanes, description)
    @Implementation fun createRoadWorks(location: GeoPoint, lanes: EnumSet<Lane>, description: String) = StubRoadEvents.add(RoadEventType.ROAD_WORKS, location, lanes, description)
    @Implementation fun createCamera(location: GeoPoint, description: String) = StubRoadEvents.add(RoadEventType.CAMERA, location, EMPTY_LANES, description)
    @Implementation fun createComment(location: GeoPoint, description: String) = StubRoadEvents.add(RoadEventType.COMMENT, location, EMPTY_LANES, description)
    @Implementation fun createRoadRestriction(location: GeoPoint, description: String) = StubRoadEvents.add(RoadEventType.ROAD_RESTRICTION, location, EMPTY_LANES, description)
    @Implementation fun createOther(location: GeoPoint, lanes: EnumSet<Lane>, description: String) = StubRoadEvents.add(RoadEventType.OTHER, location, lanes, description)

    companion object {
        @JvmStatic @Implementation fun instance(context: Context) = RoadEventManager(NativeHeap.put(StubRoadEvents))
    }
}

@Implements(className = "ru.alneria.sdk.road_events.RoadEvent")
class ShadowRoadEvent {
    @RealObject lateinit var real: RoadEvent
    private val event get() = real.state<StoredEvent>()

    @Implementation fun _eventType() = event.type
    @Implementation fun _name() = when (event.type) {
        RoadEventType.ACCIDENT -> "ДТП"
        RoadEventType.ROAD_WORKS -> "Дорожные работы"
        RoadEventType.CAMERA -> "Камера"
        RoadEventType.COMMENT -> "Комментарий"
        RoadEventType.ROAD_RESTRICTION -> "Перекрытие"
        RoadEventType.OTHER -> "Другое"
    }
    @Implementation fun _description() = event.description
    @Implementation fun _lanes() = event.lanes.clone()
    @Implementation fun _schedule(): RoadEvent.Schedule? = null
    @Implementation fun _timestamp() = TimePoint(event.time)
    @Implementation fun _author() = RoadEvent.Author(event.author)
    @Implementation fun _photoUrl(): String? = null
    @Implementation fun _remover() = if (event.own && event in StubRoadEvents.events) Remover(NativeHeap.put(event)) else null
    @Implementation fun _availableActions() = if (event.own) emptyList() else event.actions.keys.map { RoadEventAction(NativeHeap.put(event to it)) }
}

@Implements(className = "ru.alneria.sdk.road_events.Remover")
class ShadowRemover {
    @RealObject lateinit var real: Remover

    @Implementation fun remove(): Future<ActionResult> =
        StubFuture.of(if (StubRoadEvents.events.remove(real.state<StoredEvent>())) ActionResult.SUCCESS else ActionResult.ERROR)
}

@Implements(className = "ru.alneria.sdk.road_events.RoadEventAction")
class ShadowRoadEventAction {
    @RealObject lateinit var real: RoadEventAction
    private val action get() = real.state<Pair<StoredEvent, RoadEventActionType>>()

    @Implementation fun _type() = action.second
    @Implementation fun _name() = when (action.second) {
        RoadEventActionType.LIKE -> "Нравится"
        RoadEventActionType.DISLIKE -> "Не нравится"
        RoadEventActionType.CONFIRMATION -> "Подтверждаю"
        RoadEventActionType.DISPROOF -> "Уже нет"
    }
    @Implementation fun _infoChannel(): StatefulChannel<RoadEventAction.Info> = action.let { (event, type) -> event.actions.getValue(type) }
    @Implementation fun set() = StubFuture.of(action.let { (event, type) -> StubRoadEvents.rate(event, type, set = true) })
    @Implementation fun reset() = StubFuture.of(action.let { (event, type) -> StubRoadEvents.rate(event, type, set = false) })
}
