/*
 * Adds road events at a point through the native engine. Each create call answers with the event
 * added, or with the error when it was not.
 */
package ru.alneria.sdk.road_events

import java.util.EnumSet
import ru.alneria.sdk.Context
import ru.alneria.sdk.Future
import ru.alneria.sdk.NativeObject
import ru.alneria.sdk.coordinates.GeoPoint

class RoadEventManager internal constructor(nativePtr: Long) : NativeObject(nativePtr) {
    external fun createAccident(location: GeoPoint, lanes: EnumSet<Lane>, description: String): Future<AddEventResult>

    external fun createRoadWorks(location: GeoPoint, lanes: EnumSet<Lane>, description: String): Future<AddEventResult>

    external fun createCamera(location: GeoPoint, description: String): Future<AddEventResult>

    external fun createComment(location: GeoPoint, description: String): Future<AddEventResult>

    external fun createRoadRestriction(location: GeoPoint, description: String): Future<AddEventResult>

    external fun createOther(location: GeoPoint, lanes: EnumSet<Lane>, description: String): Future<AddEventResult>

    companion object {
        @JvmStatic
        external fun instance(context: Context): RoadEventManager
    }
}

enum class RoadEventType { ACCIDENT, ROAD_WORKS, CAMERA, COMMENT, ROAD_RESTRICTION, OTHER }

enum class Lane { LEFT, MIDDLE, RIGHT }

enum class ActionResult { SUCCESS, ERROR }

/** Either the event added or the error. */
class AddEventResult private constructor(val value: Any, private val index: Byte) {
    constructor(event: RoadEvent) : this(event, 0)
    constructor(error: ActionResult) : this(error, 1)

    val isEvent: Boolean get() = index == 0.toByte()
}
