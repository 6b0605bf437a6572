/*
 * Exposes the controller's lifecycle through one observable state.
 */
package ru.alneria.sdk.map

import kotlinx.coroutines.flow.StateFlow

/**
 * ViewModel, предоставляющая состояние [MapController].
 *
 * Состояние доступно через [state].
 */
interface MapControllerViewModel {

    /**
     * A StateFlow always holds a value, and collectors receive the current state first.
     */
    val state: StateFlow<MapControllerState>
}
