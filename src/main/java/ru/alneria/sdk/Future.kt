/*
 * The result of an engine operation that completes later with a value or an exception. onComplete
 * delivers it on the executor (the UI thread by default), at once if it is already there; close
 * cancels the wait, and no callback runs after it.
 */
package ru.alneria.sdk

import java.util.concurrent.Executor
import ru.alneria.sdk.platform.DirectUiThreadExecutor

open class Future<T> : AutoCloseable {
    private var result: kotlin.Result<T>? = null
    private val waiting = mutableListOf<(kotlin.Result<T>) -> Unit>()
    @Volatile private var closed = false

    fun onComplete(
        onSuccess: (T) -> Unit,
        onFailure: (Exception) -> Unit,
        executor: Executor = DirectUiThreadExecutor,
    ) {
        val deliver = { outcome: kotlin.Result<T> ->
            executor.execute {
                if (!closed) outcome.fold(onSuccess) { onFailure(it as? Exception ?: RuntimeException(it)) }
            }
        }
        val ready = synchronized(this) { result.also { if (it == null) waiting += deliver } }
        if (ready != null) deliver(ready)
    }

    protected fun complete(outcome: kotlin.Result<T>) {
        val listeners = synchronized(this) {
            if (result != null) return
            result = outcome
            waiting.toList().also { waiting.clear() }
        }
        listeners.forEach { it(outcome) }
    }

    override fun close() {
        closed = true
        synchronized(this) { waiting.clear() }
    }
}
