/*
 * Holds two rendering options, with Vulkan as the default graphics API and emulator Vulkan support
 * off. As a data class, it can produce variants through copy.
 */
package ru.alneria.sdk.map

/**
 * Global SDK settings. Takes into account changes only before the first [MapView] is created.
 */
public data class GlobalMapOptions(
  /**
     * Specifies which graphics API should be used for rendering. See [GraphicsApi].
     */
  public val graphicsApi: GraphicsApi = GraphicsApi.VULKAN,
  /**
     * Flag enabling support for the Vulkan API in emulators. Used for emulators or development boards for which
     * the 'gapid' framework is enabled.
     */
  public val vulkanEmulatorSupportEnabled: Boolean = false
) {
  public companion object
}
