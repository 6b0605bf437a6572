/*
 * Identifies a directory object.
 */
package ru.alneria.sdk

data class DgisObjectId(val objectId: Long)
