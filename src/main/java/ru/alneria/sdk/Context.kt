/*
 * The SDK's context: the application it runs in.
 */
package ru.alneria.sdk

class Context internal constructor(val applicationContext: android.content.Context)
