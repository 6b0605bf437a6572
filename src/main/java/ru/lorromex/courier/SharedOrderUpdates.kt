/*
 * Broadcasts data-free change signals to every collector of events.
 */
package ru.lorromex.courier

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object SharedOrderUpdates {
    /**
     * One extra buffer slot lets tryEmit succeed without suspending; if the slot is still full,
     * the signal is dropped.
     */
    private val changes = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val events: SharedFlow<Unit> = changes.asSharedFlow()
    fun changed() { changes.tryEmit(Unit) }
}
