/*
 * A map button that shows the traffic state and toggles it through a TrafficControlModel.
 * Construction inflates the layout, routes taps on its root child to processClick and renders a
 * HIDDEN state with no score. attachToMap creates the model, subscribes applyState to its state
 * channel and keeps the model and the subscription in closeables. detachFromMap closes them and
 * drops the model, after which taps do nothing. applyState chooses, for each state, which of the
 * icon, coloured circle, score text and loading spinner are visible.
 */
package ru.alneria.sdk.navigation

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import ru.alneria.sdk.DGis
import ru.alneria.sdk.Global
import ru.alneria.sdk.R
import ru.alneria.sdk.map.Map
import ru.alneria.sdk.map.MapControl
import ru.alneria.sdk.traffic.TrafficControlModel
import ru.alneria.sdk.traffic.TrafficControlState
import ru.alneria.sdk.traffic.TrafficControlStatus

/**
 * Класс [TrafficControl] позволяет добавлять на карту кнопку настройки отображения пробок.
 */
class TrafficControl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : MapControl(context, attrs, defStyle) {

    /**
     * Root view of the inflated layout; it is the only view given a click listener.
     */
    private val control: View
    private val icon: ImageView
    private val circle: ImageView
    private val textView: TextView
    private val loadingIndicator: ProgressBar

    /**
     * Everything opened in attachToMap, closed in insertion order (model first, then subscription)
     * and emptied by detachFromMap.
     */
    private val closeables = mutableListOf<AutoCloseable>()
    /**
     * Null while detached; processClick relies on this to ignore taps.
     */
    private var model: TrafficControlModel? = null

    init {
        FrameLayout.inflate(context, R.layout.dgis_navigator_traffic_control, this)
        control = getChildAt(0).also { it.setOnClickListener { processClick() } }
        icon = findViewById(R.id.dgisNavigatorTrafficControlIcon)
        circle = findViewById(R.id.dgisNavigatorTrafficControlCircle)
        textView = findViewById(R.id.dgisNavigatorTrafficControlText)
        loadingIndicator = findViewById(R.id.dgisNavigatorTrafficControlLoadingIndicator)

        // Skipped in the layout editor preview. At runtime the control starts greyed out: icon
        // visible but disabled and not activated, and circle, text and spinner gone.
        if (!isInEditMode) {
            applyState(TrafficControlState(TrafficControlStatus.HIDDEN, null))
        }
    }

    /**
     * Обрабатывает событие прикрепления виджета [TrafficControl] к экземпляру класса [Map].
     *
     * @param map Экземпляр карты, к которой прикрепляется виджет.
     */
    override fun attachToMap(map: Map) {
        // Модель создаётся, пока действует источник BSS-событий SDK
        val model = Global.setupBssEventsSourceFromSdk(DGis.context()).use {
            // The model is built while the events source returned by setupBssEventsSourceFromSdk
            // is open; `use` closes that source right after, even if construction throws.
            TrafficControlModel(map)
        }
        closeables += model
        // Every state pushed by the model is rendered immediately; the returned handle is kept so
        // detach can stop the updates.
        closeables += model.stateChannel.connect { state ->
            applyState(state)
        }
        // Assigned last, so processClick reaches the model only once the subscription exists.
        this.model = model
    }

    /**
     * Обрабатывает событие открепления виджета [TrafficControl] от экземпляра класса [Map].
     *
     * @param map Экземпляр карты, от которой открепляется [TrafficControl].
     */
    override fun detachFromMap(map: Map) {
        closeables.forEach { it.close() }
        closeables.clear()
        model = null
    }

    /**
     * Each indicator is decided independently. For example, ENABLED with score 5 hides the icon,
     * shows an activated circle tinted for 5 and an activated text "5", and hides the spinner.
     * LOADING with a null score shows only the spinner, tinted for score 0.
     */
    private fun applyState(state: TrafficControlState) {
        // The plain icon appears only when there is no score and the state is not loading, where
        // the spinner takes its place.
        if (state.score == null && state.status != TrafficControlStatus.LOADING) {
            icon.visibility = View.VISIBLE
            icon.isActivated = state.status == TrafficControlStatus.ENABLED
            // HIDDEN keeps the icon visible but disabled.
            icon.isEnabled = state.status != TrafficControlStatus.HIDDEN
        } else {
            icon.visibility = View.GONE
        }

        // The circle needs both a score and an ENABLED or DISABLED status; HIDDEN with a score
        // shows the number alone.
        if (state.score != null && (state.status == TrafficControlStatus.ENABLED || state.status == TrafficControlStatus.DISABLED)) {
            circle.visibility = View.VISIBLE
            circle.isActivated = state.status == TrafficControlStatus.ENABLED
            circle.imageTintList = toTrafficColor(circle.context, state.score)
        } else {
            circle.visibility = View.GONE
        }

        if (state.score == null) {
            textView.visibility = View.GONE
        } else {
            textView.visibility = View.VISIBLE
            textView.text = state.score.toString()
            textView.isActivated = state.status == TrafficControlStatus.ENABLED
        }

        if (state.status != TrafficControlStatus.LOADING) {
            loadingIndicator.visibility = View.GONE
        } else {
            loadingIndicator.visibility = View.VISIBLE
            // A missing score falls back to 0 for the spinner tint.
            loadingIndicator.indeterminateTintList = toTrafficColor(loadingIndicator.context, state.score ?: 0)
        }
    }

    fun processClick() {
        val model = this.model ?: return
        // Taps are ignored while detached or HIDDEN; otherwise the model handles them and the
        // resulting state arrives through the channel.
        if (model.state.status == TrafficControlStatus.HIDDEN) return
        model.onClicked()
    }
}

/** Цвет балла пробок: до 3 зелёный, до 6 жёлтый, выше красный. */
internal fun toTrafficColor(context: Context, score: Int): ColorStateList = ColorStateList.valueOf(
    context.getColor(
        when {
            score <= 3 -> R.color.dgis_traffic_green
            score <= 6 -> R.color.dgis_traffic_yellow
            else -> R.color.dgis_traffic_red
        }
    )
)
