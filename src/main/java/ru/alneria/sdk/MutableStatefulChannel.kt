/*
 * A stateful channel that its owner writes: setting a different value sends it to every
 * connection, and a new connection gets the current value first.
 */
package ru.alneria.sdk

import java.util.concurrent.Executor

class MutableStatefulChannel<T>(value: T) : MutableChannel<T>(), StatefulChannel<T> {
    override var value: T = value
        set(value) = synchronized(this) {
            if (field == value) return
            field = value
            send(value)
        }

    @Suppress("UNCHECKED_CAST")
    override fun connect(executor: Executor, callback: (T) -> Unit): AutoCloseable = synchronized(this) {
        (super.connect(executor, callback) as Connection<T>).also { it.deliver(value) }
    }
}
