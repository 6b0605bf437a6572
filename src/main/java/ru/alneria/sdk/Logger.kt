/*
 * The SDK's log, written to the platform log under one tag.
 */
package ru.alneria.sdk

import android.util.Log

object Logger {
    private const val TAG = "AlneriaSdk"

    fun v(message: String) = Log.v(TAG, message)

    fun i(message: String) = Log.i(TAG, message)

    fun w(message: String) = Log.w(TAG, message)

    fun e(message: String, error: Throwable? = null) = Log.e(TAG, message, error)
}
