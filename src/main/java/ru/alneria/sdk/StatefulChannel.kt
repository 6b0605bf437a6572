/*
 * A channel that always has a current value; a new connection receives it first.
 */
package ru.alneria.sdk

interface StatefulChannel<T> : Channel<T> {
    val value: T
}
