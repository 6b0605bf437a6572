/*
 * Exposes a native map data source whose highlighted objects can be read and changed. Each
 * highlight property is a getter that calls a native function on every access, so no value is
 * cached on the Kotlin side. setHighlighted changes what highlightedObjects returns, and
 * highlightedObjectsChannel publishes the same list as a stateful channel. The companion holds
 * native factories that return the base Source type, with the working mode defaulting to
 * HYBRID_ONLINE_FIRST where a mode is taken.
 */
package ru.alneria.sdk.map

import ru.alneria.sdk.Context
import ru.alneria.sdk.DgisObjectId
import ru.alneria.sdk.StatefulChannel

/**
 * DGIS Source.
 *
 * Source for displaying the map OSM data in the engine.
 * Provides objects and map styles.
 */
public class DgisSource internal constructor(nativePtr: Long) : Source(nativePtr) {

  /**
   * Native accessor called again on every read of highlightedObjectsChannel; the property keeps no
   * reference to the channel.
   */
  private external fun _highlightedObjectsChannel(): StatefulChannel<List<DgisObjectId>>
  /**
   * [StatefulChannel] with highlighted object IDs.
   */
  public val highlightedObjectsChannel: StatefulChannel<List<DgisObjectId>>
    get() = _highlightedObjectsChannel()

  /**
   * Read from native code on each access of highlightedObjects, so a read after setHighlighted
   * reflects the change.
   */
  private external fun _highlightedObjects(): List<DgisObjectId>
  /**
   * Get all objects highlighted by call [setHighlighted].
   */
  public val highlightedObjects: List<DgisObjectId>
    get() = _highlightedObjects()

  /**
   * Highlight objects.
   *
   * If [DgisObjectId] is not passed in this function,
   * the [DgisSource] ignores the ID.
   *
   * @param directoryObjectIds ids of objects.
   *
   * @param highlighted whether the objects are highlighted.
   */
  public external fun setHighlighted(directoryObjectIds: List<DgisObjectId>, highlighted: Boolean)

  /**
   * Factories are typed to return Source, so using the highlight members requires a cast to
   * DgisSource. Because there is no JvmOverloads, Java callers must pass workingMode explicitly
   * even though Kotlin callers get the default.
   */
  public companion object {
    /**
       * Creates DGIS source to display "transport", "public_service", "square" and "building" maps.
       *
       * @param context The current context.
       *
       * @param workingMode The specified mode of working with the source.
       */
    @JvmStatic
    public external fun createDgisSource(context: Context, workingMode: DgisSourceWorkingMode = DgisSourceWorkingMode.HYBRID_ONLINE_FIRST): Source

    /** Creates DGIS source to display "relief" map.
   *
   * @param context The current context.
   */
    @JvmStatic
    public external fun `$createReliefDgisSource`(context: Context): Source

    /**
       * Creates DGIS source to display "immersive" maps.
       *
       * @param context The current context.
       */
    @JvmStatic
    public external fun createImmersiveDgisSource(context: Context): Source

    /**
       * Creates DGIS source for display Commercial DGIS map.
       *
       * @param context The current context.
       *
       * @param workingMode Specified mode of working with the source.
       */
    @JvmStatic
    public external fun `$createCommercialDgisSource`(context: Context, workingMode: DgisSourceWorkingMode = DgisSourceWorkingMode.HYBRID_ONLINE_FIRST): Source
  }
}
