/*
 * Base of every Kotlin handle to an engine object: it owns one native pointer and hands it back to
 * the engine on close, after which the handle is no longer valid.
 */
package ru.alneria.sdk

open class NativeObject(nativePtr: Long) : AutoCloseable {
    private var _nativePtr: Long = nativePtr

    val isValid: Boolean
        get() = _nativePtr != 0L

    // The pointer is cleared first, so a second close releases nothing.
    override fun close() {
        val ptr = synchronized(this) { _nativePtr.also { _nativePtr = 0L } }
        if (ptr != 0L) _release(ptr)
    }

    private companion object {
        @JvmStatic
        external fun _release(ptr: Long)
    }
}
