/*
 * Runs each command at once on the calling thread, before execute returns.
 */
package ru.alneria.sdk.map

import java.util.concurrent.Executor

internal object InlineExecutor : Executor {
    override fun execute(command: Runnable) = command.run()
}
