/*
 * Adds helpers over the view model's state. The getters read the current value and give null
 * unless it is Created. The suspend functions wait until creation ends, then return the controller
 * or throw.
 */
package ru.alneria.sdk.map

import kotlinx.coroutines.flow.first

/**
 * Возвращает текущий контроллер, если он создан.
 */
val MapControllerViewModel.controller: MapController?
    get() = (state.value as? MapControllerState.Created)?.controller

/**
 * Возвращает [Map] из текущего контроллера, если он создан.
 */
val MapControllerViewModel.map: Map?
    get() = controller?.map

/**
 * Ожидает создания контроллера и возвращает его.
 */
suspend fun MapControllerViewModel.awaitController(): MapController {
    // first suspends until the state leaves Creating. Error rethrows its cause, and Closed throws
    // IllegalStateException, so a closed model never leaves the caller waiting forever.
    return when (val state = this.state.first { it !is MapControllerState.Creating }) {
        is MapControllerState.Created -> state.controller
        is MapControllerState.Error -> throw state.cause
        else -> throw IllegalStateException("MapControllerViewModel is closed")
    }
}

/**
 * Ожидает создания контроллера и возвращает карту.
 */
suspend fun MapControllerViewModel.awaitMap(): Map {
    // Throws the same exceptions as awaitController.
    return awaitController().map
}
