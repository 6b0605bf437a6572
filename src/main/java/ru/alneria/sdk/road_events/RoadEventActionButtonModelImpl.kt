/*
 * Adapts one road event action into a button model. The action's type is read once and fixes
 * either an icon or a text label, while the action's info channel is mapped into a count and a
 * highlight that follow later changes. A click toggles the action in the coroutine scope shared
 * with the card: it resets the action if it is currently set and sets it otherwise. It then awaits
 * the result and publishes the action together with that result to the completed channel owned by
 * the card.
 */
package ru.alneria.sdk.road_events

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.alneria.sdk.DGis
import ru.alneria.sdk.Global
import ru.alneria.sdk.MutableChannel
import ru.alneria.sdk.StatefulChannel
import ru.alneria.sdk.await
import ru.alneria.sdk.map

internal class RoadEventActionButtonModelImpl(
    private val action: RoadEventAction,
    private val coroutineScope: CoroutineScope,
    private val actionCompletedChannel: MutableChannel<Pair<RoadEventAction, ActionResult>>,
) : RoadEventActionButtonModel {
    private val type = Global.`$setupBssEventsSourceFromSdk`(DGis.context()).use { action.type }

    /**
     * Only LIKE and DISLIKE get an icon; confirmation and disproof buttons get null here and fall
     * back to a text name.
     */
    override val icon: RoadEventActionButtonModel.Icon? =
        when (type) {
            RoadEventActionType.LIKE -> RoadEventActionButtonModel.Icon.Like
            RoadEventActionType.DISLIKE -> RoadEventActionButtonModel.Icon.Dislike
            RoadEventActionType.CONFIRMATION, RoadEventActionType.DISPROOF -> null
        }

    /**
     * The name is non-null exactly when the icon is null, so every button shows either an icon or
     * a label, never both.
     */
    override val name: String? = when (icon) {
        null -> Global.`$setupBssEventsSourceFromSdk`(DGis.context()).use { action.name }
        else -> null
    }

    /**
     * A count of zero becomes null, so 0 hides the number while 3 stays 3; a missing count is also
     * null.
     */
    override val countChannel: StatefulChannel<Int?> =
        Global.`$setupBssEventsSourceFromSdk`(DGis.context()).use { action.infoChannel }
            .map { it.count?.takeIf { it != 0 } }

    /**
     * A highlight exists only while the state is SET: LIKE and CONFIRMATION map to Positive, and
     * DISLIKE and DISPROOF map to Negative.
     */
    override val highlightChannel: StatefulChannel<RoadEventActionButtonModel.Highlight?> =
        Global.`$setupBssEventsSourceFromSdk`(DGis.context()).use { action.infoChannel }.map { actionInfo ->
            when (actionInfo.state) {
                RoadEventActionState.SET -> {
                    when (type) {
                        RoadEventActionType.LIKE -> RoadEventActionButtonModel.Highlight.Positive
                        RoadEventActionType.DISLIKE -> RoadEventActionButtonModel.Highlight.Negative
                        RoadEventActionType.CONFIRMATION -> RoadEventActionButtonModel.Highlight.Positive
                        RoadEventActionType.DISPROOF -> RoadEventActionButtonModel.Highlight.Negative
                    }
                }
                else -> null
            }
        }

    override fun onClicked() {
        coroutineScope.launch {
            val result = Global.`$setupBssEventsSourceFromSdk`(DGis.context()).use {
                val actionFuture =
                    when (action.info.state) {
                        RoadEventActionState.SET -> action.reset()
                        else -> action.set()
                    }
                actionFuture.await()
            }
            // This is sent only after the future completes, and it is paired with the action so
            // that listeners on the shared channel can tell which button finished.
            actionCompletedChannel.send(action to result)
        }
    }
}
