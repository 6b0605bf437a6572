/*
 * The SDK's context: the application it runs in, and the depth of the blocks that mark statistics
 * events as coming from the SDK itself (see Global).
 */
package ru.alneria.sdk

import java.util.concurrent.atomic.AtomicInteger

class Context internal constructor(val applicationContext: android.content.Context) {
    internal val sdkEventsSourceDepth = AtomicInteger()
}
