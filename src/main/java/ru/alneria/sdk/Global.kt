/*
 * Marks the statistics events raised while a block runs as coming from the SDK rather than from the
 * application; closing the returned handle ends the mark.
 */
package ru.alneria.sdk

object Global {
    fun `$setupBssEventsSourceFromSdk`(context: Context): AutoCloseable {
        context.sdkEventsSourceDepth.incrementAndGet()
        return AutoCloseable { context.sdkEventsSourceDepth.decrementAndGet() }
    }

    fun setupBssEventsSourceFromSdk(context: Context): AutoCloseable = `$setupBssEventsSourceFromSdk`(context)
}

fun Context.setupBssEventsSourceFromSdk(): AutoCloseable = Global.`$setupBssEventsSourceFromSdk`(this)
