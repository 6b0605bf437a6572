/*
 * Turns a value read from the camera into a Channel. The channel sends the current value as soon
 * as it connects, then again after each camera change whose reasons include `byReason`. Callbacks
 * run on the caller's executor and stop once the returned handle is closed.
 */
package ru.alneria.sdk.map

import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import ru.alneria.sdk.Channel

internal class CameraChangeStatefulChannel<T>(val camera: Camera, val byReason: CameraChangeReason, val valueGetter: () -> T): Channel<T> {
    override fun connect(executor: Executor, callback: (T) -> Unit): AutoCloseable {
        // Delivers the current value right away, then again on every camera change with `byReason`.
        return camera.`$startTransaction`().use {
            // The flag is shared between the camera listener, the queued tasks and the close
            // handle, which may run on different threads.
            val connectionClosed = AtomicBoolean(false)

            fun executeCallback(value: T) {
                executor.execute {
                    // A task queued before close but run after it is dropped, so no callback
                    // arrives after close.
                    if (connectionClosed.get()) return@execute
                    callback(value)
                }
            }

            // The value is read inside the listener, at the moment of the change, and only the
            // user callback is posted to the executor.
            val cameraChangeConnection = camera.changed.connect(InlineExecutor) {
                if (!connectionClosed.get() && byReason in (it.changeReasons)) {
                    executeCallback(valueGetter())
                }
            }

            // The first value is read while the transaction guard is still open, right after
            // subscribing; the guard closes before the handle is returned.
            executeCallback(valueGetter())

            // Closing sets the flag first, so tasks already queued are skipped, and then
            // disconnects from the camera channel.
            AutoCloseable {
                connectionClosed.set(true)
                cameraChangeConnection.close()
            }
        }
    }
}
