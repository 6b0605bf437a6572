/*
 * Shows a vertical list of indoor building levels and lets the user pick the active one.
 * attachToMap builds a model for the map, subscribes to its level-name and active-level-index
 * channels, and puts every subscription and resource in closeables so detachFromMap can release
 * them together. Rows are added in reverse name order, so each row position maps back to a model
 * index counted from the last row. Fade overlays follow the scroll position, and marked levels are
 * pushed to the model and shown on each row.
 */
package ru.alneria.sdk.map

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ScrollView
import ru.alneria.sdk.DGis
import ru.alneria.sdk.Global
import ru.alneria.sdk.LevelId
import ru.alneria.sdk.R
import ru.alneria.sdk.ui.dp
import ru.alneria.sdk.ui.layoutParams
import kotlin.math.max
import kotlin.math.min

/**
 * Represents an indoor plan control.
 *
 * Control provides UI to allow user to change the level of the indoor plan.
 *
 * Usage example:
 * ```xml
 * <ru.alneria.sdk.map.IndoorControl
 *     android:id="@+id/indoor_control"
 *     android:layout_width="wrap_content"
 *     android:layout_height="wrap_content"
 *     android:layout_gravity="bottom|end"
 *     android:layout_marginEnd="16dp"
 *     android:layout_marginBottom="72dp"
 *     android:padding="16dp" />
 * ```
 */
public open class IndoorControl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : MapControl(context, attrs, defStyle) {
    private var model: IndoorControlModel? = null
    private val closeables = mutableListOf<AutoCloseable>()
    /**
     * Row height, passed to layoutParams and also converted with dp for the scroll arithmetic.
     */
    private val elementHeight: Int = 40

    private val control: View
    private val scrollView: ScrollView
    private val levelsContainer: ViewGroup
    private val topFade: View
    private val bottomFade: View

    init {
        FrameLayout.inflate(context, R.layout.dgis_indoor_control, this)
        control = findViewById(R.id.dgisIndoorControl)
        control.clipToOutline = true
        scrollView = findViewById(R.id.dgisIndoorControlScrollView)
        levelsContainer = findViewById(R.id.dgisIndoorControlLevelsContainer)
        topFade = findViewById(R.id.dgisIndoorControlTopFade)
        topFade.alpha = 0F
        bottomFade = findViewById(R.id.dgisIndoorControlBottomFade)
        bottomFade.alpha = 0F

        // Fades are refreshed on both scroll and layout, so a change in content size updates them
        // too.
        scrollView.viewTreeObserver
            .addOnScrollChangedListener {
                updateFade()
            }

        scrollView.viewTreeObserver
            .addOnGlobalLayoutListener {
                updateFade()
            }

        // An empty list hides the control, and with no model yet updateMarks returns early.
        updateLevels(listOf())
    }

    private fun updateFade() {
        val beforeVisibleY = scrollView.scrollY
        // Pixels of content hidden below the viewport; for example, 400 content minus 200 viewport
        // minus 50 scrolled leaves 150.
        val afterVisibleY = scrollView.getChildAt(0).height - scrollView.height - scrollView.scrollY
        // Alpha grows with the hidden distance and is clamped to 1 once it reaches the fade
        // height; for example, 10px hidden under a 20px fade gives 0.5.
        topFade.alpha = min(max(0F, beforeVisibleY.toFloat() / topFade.height), 1F)
        bottomFade.alpha = min(max(0F, afterVisibleY.toFloat() / bottomFade.height), 1F)
    }

    override fun attachToMap(map: Map) {
        val indoorManager = map.indoorManager

        // Each model call runs inside a use block that closes the returned resource right after
        // the call.
        val model = Global.`$setupBssEventsSourceFromSdk`(DGis.context()).use {
            IndoorControlModel(map)
        }
        // closeables is closed in insertion order: model, then the two subscriptions, then the
        // indoor manager.
        closeables.add(model)

        val levelNamesChannel = Global.`$setupBssEventsSourceFromSdk`(DGis.context()).use {
            model.levelNamesChannel
        }
        closeables.add(levelNamesChannel.connect { updateLevels(it) })

        val activeLevelIndexChannel = Global.`$setupBssEventsSourceFromSdk`(DGis.context()).use {
            model.activeLevelIndexChannel
        }
        // A null index clears every highlight and skips scrolling.
        closeables.add(activeLevelIndexChannel.connect { updateActiveLevel(it?.toInt()) })

        // Set only after subscribing; while model is null, updateLevels and updateMarks skip their
        // model queries.
        this.model = model

        closeables.add(indoorManager)
    }

    /**
     * Clearing model means later row clicks and setMarkedLevels no longer reach the released
     * model.
     */
    override fun detachFromMap(map: Map) {
        closeables.forEach { it.close() }
        closeables.clear()
        model = null
    }

    private fun updateLevels(names: List<String>) {
        levelsContainer.removeAllViews()
        scrollView.scrollY = 0
        // With zero or one level there is nothing to choose, so the control stays hidden.
        control.visibility = if (names.size >= 2) VISIBLE else GONE
        // Row i shows names[size-1-i]; for example, names [B1, 1, 2] give rows 2, 1, B1, and
        // clicking row 0 sets index 2.
        names.reversed().forEachIndexed { index, name ->
            val level = IndoorControlLevelView(context)
            level.setLevelName(name)
            level.layoutParams = layoutParams(level.context, ViewGroup.LayoutParams.MATCH_PARENT, elementHeight)
            level.setOnClickListener {
                Global.`$setupBssEventsSourceFromSdk`(DGis.context()).use {
                    model?.setActiveLevelIndex((names.size - 1 - index).toLong())
                }
            }
            levelsContainer.addView(level)
        }
        val activeLevelIndex = Global.`$setupBssEventsSourceFromSdk`(DGis.context()).use {
            model?.activeLevelIndex
        }?.toInt()
        highlightLevel(activeLevelIndex)
        // Scrolling is deferred with post, so it runs after this rebuild has returned.
        post { activeLevelIndex?.also { index -> scrollToShowLevel(index) } }
        updateMarks()
    }

    private fun updateActiveLevel(index: Int?) {
        highlightLevel(index)
        index?.also { scrollToShowLevel(index) }
    }

    private fun highlightLevel(index: Int?) {
        var viewIndex = 0
        for (i in 0 until levelsContainer.childCount) {
            val level = (levelsContainer.getChildAt(i) as? IndoorControlLevelView) ?: continue
            // True only when this row's model index, counted back from the last row, equals index;
            // a null index leaves every row inactive.
            val isActive = index?.takeIf { levelsContainer.childCount - 1 - viewIndex == index } != null
            level.setIsActive(isActive)
            viewIndex++
        }
    }

    /**
     * Keeps the chosen row between the second and fourth slots of a five-row window. For example,
     * with 8 levels at 100px, index 0 gives levelScrollY 700 and maxScrollY 300, so from scrollY 0
     * it scrolls to min(300, 400) = 300.
     */
    private fun scrollToShowLevel(index: Int) {
        val levelCount = levelsContainer.childCount
        // With five or fewer rows, nothing is scrolled.
        if (levelCount <= 5) return
        val elementHeightPx = dp(context, elementHeight)
        val maxScrollY = (levelCount - 5) * elementHeightPx
        val levelScrollY = (levelCount - 1 - index) * elementHeightPx
        // The row sits in or above the first slot, so scroll to place it one row below the top,
        // but not past 0.
        if (levelScrollY - scrollView.scrollY < elementHeightPx) {
            scrollView.scrollY = max(0, levelScrollY - elementHeightPx)
        }
        // The row sits below the fourth slot, so scroll to place it three rows down, but not past
        // maxScrollY.
        if (levelScrollY - scrollView.scrollY > 3 * elementHeightPx) {
            scrollView.scrollY = min(maxScrollY, levelScrollY - 3 * elementHeightPx)
        }
    }

    /**
     * Kept locally so getMarkedLevels works without a model, and so an equal set can be detected.
     */
    private var markedLevels: Set<LevelId> = setOf()

    /**
     * Collection of level ids that are marked and displayed as a highlighted above the other levels.
     */
    public fun getMarkedLevels(): Set<LevelId> = markedLevels

    /**
     * Collection of level ids that are marked and displayed as a highlighted above the other levels.
     */
    public fun setMarkedLevels(value: Set<LevelId>) {
        // An equal set skips both the model update and the row refresh.
        if (markedLevels == value) return
        markedLevels = value
        Global.`$setupBssEventsSourceFromSdk`(DGis.context()).use {
            model?.also { it.markedLevels = value }
        }
        updateMarks()
    }

    private fun updateMarks() {
        val model = model ?: return
        Global.`$setupBssEventsSourceFromSdk`(DGis.context()).use {
            var viewIndex = 0
            for (index in 0 until levelsContainer.childCount) {
                val level = (levelsContainer.getChildAt(index) as? IndoorControlLevelView)
                    ?: continue
                // isLevelMarked takes a model index, so the row position is converted the same way
                // as in highlightLevel.
                val isMarked = model.isLevelMarked(levelsContainer.childCount - 1 - viewIndex)
                level.setIsMarked(isMarked)
                viewIndex++
            }
        }
    }
}
