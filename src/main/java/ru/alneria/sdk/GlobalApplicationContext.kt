/*
 * The running application, as the platform's activity thread knows it.
 */
package ru.alneria.sdk

fun getGlobalApplicationContext(): android.content.Context =
    Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as android.content.Context
