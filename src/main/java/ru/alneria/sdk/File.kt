/*
 * A file given to the engine by its path, e.g. a map style.
 */
package ru.alneria.sdk

data class File(val path: String)
