/*
 * Entry point to the SDK: the one Context, made for the running application on first use.
 */
package ru.alneria.sdk

object DGis {
    private var context: Context? = null

    @Synchronized
    fun context(): Context = context ?: Context(getGlobalApplicationContext()).also { context = it }
}
