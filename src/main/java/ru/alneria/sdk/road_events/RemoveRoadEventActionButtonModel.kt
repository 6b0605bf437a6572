/*
 * Backs a negatively highlighted action button that removes a road event; it has a fixed localized
 * name and no icon or count. A click launches a coroutine in the scope the caller supplies, awaits
 * the remover's future and sends the ActionResult to the channel the caller supplies. The owner of
 * that scope and channel therefore controls cancellation and receives completion.
 */
package ru.alneria.sdk.road_events

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.alneria.sdk.DGis
import ru.alneria.sdk.Global
import ru.alneria.sdk.MutableChannel
import ru.alneria.sdk.MutableStatefulChannel
import ru.alneria.sdk.R
import ru.alneria.sdk.StatefulChannel
import ru.alneria.sdk.await

/**
 * Модель для кнопки удаления события с дорожной сети.
 *
 * @param context Контекст, в котором используется модель.
 * @param remover Интерфейс, инкапсулирующий логику удаления.
 */
public class RemoveRoadEventActionButtonModel(
    context: Context,
    private val remover: Remover,
    private val coroutineScope: CoroutineScope,
    private val removeCompletedChannel: MutableChannel<ActionResult>
) : RoadEventActionButtonModel {
    override val icon: RoadEventActionButtonModel.Icon? = null

    override val name: String = context.getString(R.string.dgis_remove_road_event)

    /**
     * Count and highlight never change, because they are created here and exposed only read-only.
     */
    override val countChannel: StatefulChannel<Int?> = MutableStatefulChannel(null)

    override val highlightChannel: StatefulChannel<RoadEventActionButtonModel.Highlight> =
        MutableStatefulChannel(RoadEventActionButtonModel.Highlight.Negative)

    override fun onClicked() {
        coroutineScope.launch {
            // The object from the Global call is closed right after remove() returns its future,
            // before await. The coroutine then suspends until removal completes.
            val result = Global.`$setupBssEventsSourceFromSdk`(DGis.context()).use {
                remover.remove()
            }.await()
            removeCompletedChannel.send(result)
        }
    }
}
