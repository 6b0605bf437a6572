/*
 * Holds a single MapTheme; equality and hashing follow that theme.
 */
package ru.alneria.sdk.map

/**
 * Using a static theme.
 */
public data class Fixed(
  /**
     * Map theme.
     */
  public val theme: MapTheme
) {
  public companion object
}
