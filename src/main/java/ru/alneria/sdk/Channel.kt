/*
 * A stream of values: each connection receives them through its callback on the given executor
 * (the UI thread by default) until the returned handle is closed.
 */
package ru.alneria.sdk

import java.util.concurrent.Executor
import ru.alneria.sdk.platform.DirectUiThreadExecutor

interface Channel<T> {
    fun connect(executor: Executor = DirectUiThreadExecutor, callback: (T) -> Unit): AutoCloseable
}
