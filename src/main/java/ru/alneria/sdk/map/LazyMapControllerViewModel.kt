/*
 * Exposes a wrapped view model's state while building that view model only on demand, so an unused
 * wrapper never constructs it.
 */
package ru.alneria.sdk.map

import kotlinx.coroutines.flow.StateFlow

/**
 * View model compatible with [MapControllerViewModel].
 * Creates the wrapped view model lazily.
 */
public class LazyMapControllerViewModel<T>(
    factory: () -> T,
) : MapControllerViewModel, AutoCloseable
        where T : MapControllerViewModel,
              T : AutoCloseable {
    /**
     * Wrapped view model, created on first access to [state].
     * [close] closes it only if it has been created.
     */
    private val inner: Lazy<T> = lazy(LazyThreadSafetyMode.NONE, factory)

    // The first read runs factory, and later reads reuse that same instance.
    override val state: StateFlow<MapControllerState> get() = inner.value.state

    override fun close() {
        // If nothing was created yet, close does nothing, and a later read of state would still
        // build a new instance.
        if (inner.isInitialized()) inner.value.close()
    }
}
