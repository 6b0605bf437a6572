/*
 * Identifies a floor of a building.
 */
package ru.alneria.sdk

data class LevelId(val value: Long)
