/*
 * A language, with an optional region, in which the engine answers (e.g. "ru", "RU").
 */
package ru.alneria.sdk.platform

data class Locale(val language: String, val region: String? = null)
