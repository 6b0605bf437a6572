/*
 * A channel whose owner sends values; each send reaches every open connection on its executor. A
 * value queued before a connection closes is dropped when it runs after the close.
 */
package ru.alneria.sdk

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

open class MutableChannel<T> : Channel<T> {
    private val connections = CopyOnWriteArrayList<Connection<T>>()

    override fun connect(executor: Executor, callback: (T) -> Unit): AutoCloseable =
        Connection(executor, callback, connections).also { connections += it }

    fun send(value: T) = connections.forEach { it.deliver(value) }

    internal class Connection<T>(
        private val executor: Executor,
        private val callback: (T) -> Unit,
        private val connections: MutableList<Connection<T>>,
    ) : AutoCloseable {
        @Volatile private var open = true

        fun deliver(value: T) = executor.execute { if (open) callback(value) }

        override fun close() {
            open = false
            connections -= this
        }
    }
}
