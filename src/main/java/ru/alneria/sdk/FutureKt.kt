/*
 * Future helpers: suspending until the result, and a future of a transformed result.
 */
package ru.alneria.sdk

import java.util.concurrent.Executor
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

private val inline = Executor { it.run() }

/**
 * Cancelling the coroutine closes the future.
 */
suspend fun <T> Future<T>.await(): T = suspendCancellableCoroutine { continuation ->
    continuation.invokeOnCancellation { close() }
    onComplete({ continuation.resume(it) }, { continuation.resumeWithException(it) }, inline)
}

/**
 * Closing the mapped future closes this one too.
 */
fun <T, R> Future<T>.map(transform: (T) -> R): Future<R> = MappedFuture(this, transform)

private class MappedFuture<T, R>(private val source: Future<T>, transform: (T) -> R) : Future<R>() {
    init {
        source.onComplete({ complete(runCatching { transform(it) }) }, { complete(kotlin.Result.failure(it)) }, inline)
    }

    override fun close() {
        super.close()
        source.close()
    }
}
