/*
 * Builds the display data for one road event card. Text fields are converted to UI strings once,
 * at construction. The buttons come from the event's available actions, or they are a single
 * remove button when the event has a remover. All button models share this card's main scope and
 * write into its completion channels. A new photo load starts whenever the photo size channel
 * emits and cancels the previous load, and close releases the scope and every collected resource.
 */
package ru.alneria.sdk.road_events

import android.content.Context
import android.graphics.Bitmap
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import ru.alneria.sdk.Channel
import ru.alneria.sdk.DGis
import ru.alneria.sdk.Global
import ru.alneria.sdk.MutableChannel
import ru.alneria.sdk.MutableStatefulChannel
import ru.alneria.sdk.ScreenSize
import ru.alneria.sdk.StatefulChannel

public class RoadEventCardModel internal constructor(
    event: RoadEvent,
    photoSize: StatefulChannel<ScreenSize>,
    context: Context,
) : AutoCloseable {
    public val name: String = Global.`$setupBssEventsSourceFromSdk`(DGis.context()).use { event.name }
    /**
     * An empty description becomes null so the UI has one way to mean "none"; the author below is
     * handled the same way.
     */
    public val description: String? = event.description.ifEmpty { null }
    public val lanes: String = event.lanes.toUiString(context)
    public val schedule: String? = event.schedule?.toUiString(context)
    public val creationTime: String? = event.timestamp?.let { it.toUiString(context) }
    public val author: String? = event.author.toUiString().ifEmpty { null }

    /**
     * The internal mutable side is written by loadPhotoCoroutine and holds null until a photo
     * arrives.
     */
    internal val _photoChannel: MutableStatefulChannel<Bitmap?>  = MutableStatefulChannel(null)
    public val photoChannel: StatefulChannel<Bitmap?> = _photoChannel

    private val _actionCompletedChannel = MutableChannel<Pair<RoadEventAction, ActionResult>>()
    public val actionCompletedChannel: Channel<Pair<RoadEventAction, ActionResult>> = _actionCompletedChannel

    private val _removeCompletedChannel = MutableChannel<ActionResult>()
    public val removeCompletedChannel: Channel<ActionResult> = _removeCompletedChannel

    /**
     * Holds everything close must release: the actions, the remover and the photoSize
     * subscription.
     */
    private val closeables = ArrayList<AutoCloseable>()
    private val coroutineScope = MainScope()

    public val actions: List<RoadEventActionButtonModel>
    init {
        val remover = event.remover
        // A removable event shows only the remove button, and its regular actions are neither
        // listed nor collected for closing.
        actions = when (remover) {
            null -> Global.`$setupBssEventsSourceFromSdk`(DGis.context()).use { event.availableActions }.map { action ->
                closeables.add(action)
                RoadEventActionButtonModelImpl(action, coroutineScope, _actionCompletedChannel)
            }
            else -> run {
                closeables.add(remover)
                listOf(RemoveRoadEventActionButtonModel(context, remover, coroutineScope, _removeCompletedChannel))
            }
        }
        // Each size emitted by photoSize triggers loadPhoto, and the returned connection is kept
        // so close can end the subscription.
        closeables.add(photoSize.connect { loadPhoto(event, it) })
    }

    private var photoLoadingJob: Job? = null
    private fun loadPhoto(event: RoadEvent, size: ScreenSize) {
        // Cancelling the previous job keeps only the latest size's load running, so an earlier,
        // slower load cannot overwrite a newer photo.
        photoLoadingJob?.cancel()
        photoLoadingJob = coroutineScope.launch { loadPhotoCoroutine(event, size, model = this@RoadEventCardModel) }
    }

    override fun close() {
        // The scope is cancelled first so that pending clicks and photo loads stop before the
        // objects they use are closed; clearing the list keeps a second close from closing them
        // again.
        coroutineScope.cancel()
        closeables.forEach(AutoCloseable::close)
        closeables.clear()
    }
}
