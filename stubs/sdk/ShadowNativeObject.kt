/*
 * Stand-in for the engine's release of an object: NativeObject.close hands its pointer here.
 */
package stubs.sdk

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(className = "ru.alneria.sdk.NativeObject")
class ShadowNativeObject {
    companion object {
        @JvmStatic
        @Implementation
        fun _release(ptr: Long) = NativeHeap.release(ptr)
    }
}
