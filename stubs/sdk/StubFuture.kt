/*
 * A Future that the engine stand-in completes: shadows return it for the engine's asynchronous
 * answers.
 */
package stubs.sdk

import ru.alneria.sdk.Future

class StubFuture<T> : Future<T>() {
    fun resolve(value: T) = complete(Result.success(value))

    fun reject(error: Exception) = complete(Result.failure(error))

    companion object {
        fun <T> of(value: T): StubFuture<T> = StubFuture<T>().apply { resolve(value) }

        fun <T> failed(error: Exception): StubFuture<T> = StubFuture<T>().apply { reject(error) }
    }
}
