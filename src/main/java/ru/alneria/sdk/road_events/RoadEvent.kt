/*
 * A road event held by the native engine: what the card shows of it, its rating actions and, for
 * an event of this user, its remover.
 */
package ru.alneria.sdk.road_events

import java.util.EnumSet
import ru.alneria.sdk.Future
import ru.alneria.sdk.NativeObject
import ru.alneria.sdk.StatefulChannel
import ru.alneria.sdk.TimePoint

class RoadEvent internal constructor(nativePtr: Long) : NativeObject(nativePtr) {
    val eventType: RoadEventType get() = _eventType()
    val name: String get() = _name()
    val description: String get() = _description()
    val lanes: EnumSet<Lane> get() = _lanes()
    /** When the event is in force, if it has an end. */
    val schedule: Schedule? get() = _schedule()
    val timestamp: TimePoint? get() = _timestamp()
    val author: Author get() = _author()
    val photoUrl: String? get() = _photoUrl()
    /** Only an event of this user can be removed; others are rated through [availableActions]. */
    val remover: Remover? get() = _remover()
    val availableActions: List<RoadEventAction> get() = _availableActions()

    class Schedule(val start: TimePoint, val finish: TimePoint)

    class Author(val name: String)

    private external fun _eventType(): RoadEventType
    private external fun _name(): String
    private external fun _description(): String
    private external fun _lanes(): EnumSet<Lane>
    private external fun _schedule(): Schedule?
    private external fun _timestamp(): TimePoint?
    private external fun _author(): Author
    private external fun _photoUrl(): String?
    private external fun _remover(): Remover?
    private external fun _availableActions(): List<RoadEventAction>
}

class Remover internal constructor(nativePtr: Long) : NativeObject(nativePtr) {
    external fun remove(): Future<ActionResult>
}

/** A rating of an event (like, confirmation, …) that this user sets or resets. */
class RoadEventAction internal constructor(nativePtr: Long) : NativeObject(nativePtr) {
    val type: RoadEventActionType get() = _type()
    val name: String get() = _name()
    val info: Info get() = infoChannel.value
    val infoChannel: StatefulChannel<Info> get() = _infoChannel()

    external fun set(): Future<ActionResult>
    external fun reset(): Future<ActionResult>

    /** Whether this user has set the action, and how many users have. */
    data class Info(val state: RoadEventActionState, val count: Int?)

    private external fun _type(): RoadEventActionType
    private external fun _name(): String
    private external fun _infoChannel(): StatefulChannel<Info>
}

enum class RoadEventActionType { LIKE, DISLIKE, CONFIRMATION, DISPROOF }

enum class RoadEventActionState { NOT_SET, SET }
