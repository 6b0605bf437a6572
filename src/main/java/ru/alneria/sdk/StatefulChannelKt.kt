/*
 * Derived stateful channels: a value computed from one channel or from two, following their
 * changes.
 */
package ru.alneria.sdk

import java.util.concurrent.Executor

fun <T, R> StatefulChannel<T>.map(transform: (T) -> R): StatefulChannel<R> {
    val source = this
    return object : StatefulChannel<R> {
        override val value: R
            get() = transform(source.value)

        override fun connect(executor: Executor, callback: (R) -> Unit): AutoCloseable =
            source.connect(executor) { callback(transform(it)) }
    }
}

/**
 * Both sources deliver their current value on connect; a result equal to the last one delivered is
 * not repeated.
 */
fun <T, U, R> StatefulChannel<T>.mapChannels(other: StatefulChannel<U>, transform: (T, U) -> R): StatefulChannel<R> {
    val source = this
    return object : StatefulChannel<R> {
        override val value: R
            get() = transform(source.value, other.value)

        override fun connect(executor: Executor, callback: (R) -> Unit): AutoCloseable {
            var last: Any? = this
            val update = { _: Any? ->
                val result = value
                if (result != last) {
                    last = result
                    callback(result)
                }
            }
            val first = source.connect(executor, update)
            val second = other.connect(executor, update)
            return AutoCloseable {
                first.close()
                second.close()
            }
        }
    }
}
