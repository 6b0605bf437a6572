/*
 * Stand-in for the native engine's object table (the engine itself is not rebuilt). Shadows keep
 * the state of each engine object here under the pointer its NativeObject handle holds; closing
 * the handle releases it (ShadowNativeObject).
 */
package stubs.sdk

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import org.robolectric.util.ReflectionHelpers
import ru.alneria.sdk.NativeObject

object NativeHeap {
    private val objects = ConcurrentHashMap<Long, Any>()
    private val nextPtr = AtomicLong(1)

    fun put(state: Any): Long = nextPtr.getAndIncrement().also { objects[it] = state }

    @Suppress("UNCHECKED_CAST")
    fun <T> get(ptr: Long): T = (objects[ptr] ?: error("no engine object at $ptr")) as T

    fun <T> of(handle: NativeObject): T = get(ptrOf(handle))

    fun ptrOf(handle: NativeObject): Long = ReflectionHelpers.getField(handle, "_nativePtr")

    fun release(ptr: Long) {
        objects.remove(ptr)
    }
}
