/*
 * Marks the statistics events raised while a block runs as coming from the SDK rather than from the
 * application. Nothing reads the mark, so the returned handle closes with nothing to do.
 */
package ru.alneria.sdk

object Global {
    fun `$setupBssEventsSourceFromSdk`(context: Context): AutoCloseable = AutoCloseable {}

    fun setupBssEventsSourceFromSdk(context: Context): AutoCloseable = `$setupBssEventsSourceFromSdk`(context)
}

fun Context.setupBssEventsSourceFromSdk(): AutoCloseable = Global.`$setupBssEventsSourceFromSdk`(this)
