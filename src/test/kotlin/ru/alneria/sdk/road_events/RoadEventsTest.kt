/*
 * Robolectric tests of road-event models. AddRoadEventCardModel sends an event chosen on a map
 * whose camera is at 55.03°, 82.92°. RoadEventCardModel then shows a card's name, description,
 * lanes and actions, and handles removing, confirming and disproving. Results and counters change
 * only after the main looper is idled, so each click is followed by idle().
 */
package ru.alneria.sdk.road_events

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.alneria.sdk.DGis
import ru.alneria.sdk.MutableStatefulChannel
import ru.alneria.sdk.ScreenSize
import ru.alneria.sdk.coordinates.GeoPoint
import ru.alneria.sdk.map.CameraPosition
import ru.alneria.sdk.map.MapController
import ru.alneria.sdk.map.MapControllerOptions
import stubs.sdk.road_events.StubRoadEvents

@RunWith(RobolectricTestRunner::class)
class RoadEventsTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Each card gets a fixed 320×240 screen size channel.
     */
    private fun card(event: RoadEvent) = RoadEventCardModel(event, MutableStatefulChannel(ScreenSize(320, 240)), context)

    private fun model(): AddRoadEventCardModel {
        var controller: MapController? = null
        MapController.create(DGis.context(), MapControllerOptions(position = CameraPosition(GeoPoint(55.03, 82.92))))
            .onComplete({ controller = it }, { throw it })
        return AddRoadEventCardModel(RoadEventManager.instance(DGis.context()), controller!!.map)
    }

    /**
     * Results are collected from the moment of connecting. single() fails unless the send produced
     * exactly one result.
     */
    private fun addEvent(configure: AddRoadEventCardModel.() -> Unit): AddEventResult {
        val model = model()
        val results = mutableListOf<AddEventResult>()
        model.resultChannel.connect { results += it }
        model.configure()
        model.onSendClicked()
        idle()
        return results.single()
    }

    @Test
    fun eventIsAddedRatedAndRemovedThroughTheCards() {
        val added = addEvent {
            onEventTypeClicked(RoadEventType.ROAD_WORKS)
            onLaneClicked(Lane.LEFT)
            // Two lanes selected show as a comma-joined list, "левая, правая".
            onLaneClicked(Lane.RIGHT)
            onDescriptionEntered("Яма")
        }.value as RoadEvent
        val own = card(added)
        assertEquals("Дорожные работы", own.name)
        assertEquals("Яма", own.description)
        assertEquals("левая, правая", own.lanes)
        // An event the user added offers only removal.
        val remove = own.actions.single()
        assertEquals("Удалить", remove.name)
        val removed = mutableListOf<ActionResult>()
        own.removeCompletedChannel.connect { removed += it }
        remove.onClicked()
        idle()
        // Removing the same event a second time gives ERROR.
        remove.onClicked()
        idle()
        assertEquals(listOf(ActionResult.SUCCESS, ActionResult.ERROR), removed)

        val other = card(StubRoadEvents.report(RoadEventType.ACCIDENT, GeoPoint(55.03, 82.92), "", "Иван"))
        // An empty description is shown as null.
        assertNull(other.description)
        assertEquals("Иван", other.author)
        // An event reported by someone else offers confirm and disprove.
        val (confirm, disprove) = other.actions
        assertEquals("Подтверждаю" to "Уже нет", confirm.name to disprove.name)
        confirm.onClicked()
        idle()
        assertEquals(1 to RoadEventActionButtonModel.Highlight.Positive, confirm.countChannel.value to confirm.highlightChannel.value)
        // Disproving takes the confirmation back.
        disprove.onClicked()
        idle()
        assertEquals(null to null, confirm.countChannel.value to confirm.highlightChannel.value)
        assertEquals(1 to RoadEventActionButtonModel.Highlight.Negative, disprove.countChannel.value to disprove.highlightChannel.value)
        disprove.onClicked()
        idle()
        // Clicking disprove again takes the vote back and clears both count and highlight.
        assertEquals(null to null, disprove.countChannel.value to disprove.highlightChannel.value)
    }

    @Test
    fun commentNeedsTextAndIsRatedByIcons() {
        val model = model()
        model.onEventTypeClicked(RoadEventType.COMMENT)
        // A comment without text cannot be sent, and comments never allow choosing lanes.
        assertEquals(false to false, model.canSendChannel.value to model.canSelectLanesChannel.value)
        model.onDescriptionEntered("Гололёд")
        assertEquals(true, model.canSendChannel.value)

        val comment = card(StubRoadEvents.report(RoadEventType.COMMENT, GeoPoint(55.03, 82.92), "Гололёд", "Иван"))
        // Comments are rated with like and dislike icons that carry no names.
        assertEquals(listOf(RoadEventActionButtonModel.Icon.Like, RoadEventActionButtonModel.Icon.Dislike), comment.actions.map { it.icon })
        assertEquals(listOf(null, null), comment.actions.map { it.name })
    }
}
