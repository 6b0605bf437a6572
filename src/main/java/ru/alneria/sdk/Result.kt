/*
 * The outcome of an operation: a value, or an error of a known type.
 */
package ru.alneria.sdk

sealed class Result<out T, out E> {
    data class Success<out T>(val value: T) : Result<T, Nothing>()

    data class Failure<out E>(val error: E) : Result<Nothing, E>()
}
