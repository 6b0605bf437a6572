/*
 * A button of the road event card: an icon or a name, a count, and a highlight while set.
 */
package ru.alneria.sdk.road_events

import ru.alneria.sdk.StatefulChannel

public interface RoadEventActionButtonModel {
    val icon: Icon?
    val name: String?
    val countChannel: StatefulChannel<Int?>
    val highlightChannel: StatefulChannel<out Highlight?>

    fun onClicked()

    enum class Icon { Like, Dislike }

    enum class Highlight { Positive, Negative }
}
