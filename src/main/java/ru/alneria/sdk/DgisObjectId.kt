/*
 * Identifies a directory object, and an entrance of it when entranceId is not 0.
 */
package ru.alneria.sdk

data class DgisObjectId(val objectId: Long, val entranceId: Long = 0)
