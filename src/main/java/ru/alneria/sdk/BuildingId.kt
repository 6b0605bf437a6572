/*
 * Identifies a building.
 */
package ru.alneria.sdk

data class BuildingId(val value: Long)
