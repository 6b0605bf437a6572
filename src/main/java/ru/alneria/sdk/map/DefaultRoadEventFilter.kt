/*
 * Wraps a native road-event filter object held by a native pointer behind an internal constructor.
 * The companion's create function builds a filter from a context, a set of display categories and
 * a time cutoff, and returns it as a RoadEventFilter.
 */
package ru.alneria.sdk.map

import java.util.EnumSet
import ru.alneria.sdk.Context
import ru.alneria.sdk.Duration
import ru.alneria.sdk.NativeObject

/** Filter specifying event types and criteria for merging them into a map */
public class DefaultRoadEventFilter internal constructor(nativePtr: Long) : NativeObject(nativePtr) {

  internal companion object {
    /**
       * @param context The current context.
       *
       * @param displayCategories The types of events that need to be displayed.
       *
       * @param startTimeCutoff Event cutoff time. Events after this limit will not be displayed on the map.
       * 
       * @return Filter to get road events (including traffic jams).
       */
    @JvmStatic
    external fun create(context: Context, displayCategories: EnumSet<RoadEventDisplayCategory>, startTimeCutoff: Duration): RoadEventFilter
  }
}
