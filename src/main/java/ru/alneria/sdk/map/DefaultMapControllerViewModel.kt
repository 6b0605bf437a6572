/*
 * Starts creating a map controller at construction and exposes progress as a state flow. The state
 * moves from Creating to Created or Error, and to Closed on close. The pending future is held only
 * until it completes, so close either releases a creation still in flight or closes an already
 * built controller.
 */
package ru.alneria.sdk.map

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

import ru.alneria.sdk.Context
import ru.alneria.sdk.Future

class DefaultMapControllerViewModel(
    sdkContext: Context,
    options: MapControllerOptions,
    factory: MapControllerFactory = MapControllerFactory.Default
) : MapControllerViewModel, AutoCloseable {

    private val _state: MutableStateFlow<MapControllerState> = MutableStateFlow(MapControllerState.Creating(options))

    override val state: StateFlow<MapControllerState> = _state

    private var createFuture: Future<MapController>? = null

    init {
        createFuture = factory.create(sdkContext, options)

        createFuture!!.onComplete(
            onSuccess = { mapController ->
                createFuture = null
                _state.value = MapControllerState.Created(mapController)
            },
            onFailure = { exception ->
                createFuture = null
                _state.value = MapControllerState.Error(exception)
            }
        )
    }

    override fun close() {
        val current = _state.value
        // Repeated close calls return here, so the controller is closed at most once.
        if (current is MapControllerState.Closed) return

        createFuture?.close()
        createFuture = null

        val controllerToClose = (_state.value as? MapControllerState.Created)?.controller

        _state.value = MapControllerState.Closed
        controllerToClose?.close()
    }
}
