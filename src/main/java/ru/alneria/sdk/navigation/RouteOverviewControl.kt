/*
 * Shows the remaining route distance and remaining duration in two text views, fed by the model's
 * route and route-position channels. Each route update stores the route length, and each position
 * update subtracts the travelled distance from it and asks the model for the duration.
 * Subscriptions stay open only while a model is present and the view is visible; attaching a model
 * or any visibility change re-runs that check.
 */
package ru.alneria.sdk.navigation

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import ru.alneria.sdk.databinding.DgisRouteOverviewControlBinding
import ru.alneria.sdk.formatMeters
import ru.alneria.sdk.routing.RouteDistance
import ru.alneria.sdk.routing.meters
import ru.alneria.sdk.routing.minus
import ru.alneria.sdk.toFormattedMeasure

class RouteOverviewControl @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
): NavigationControl(context, attrs, defStyle) {
    private val binding = DgisRouteOverviewControlBinding.inflate(
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater,
        this,
        true
    )

    /**
     * Length of the last route received; stays 0 until the route channel delivers one.
     */
    private var routeLength = RouteDistance(0)

    override fun attachToModel(model: Model) {
        updateModelConnection()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        updateModelConnection()
    }

    private fun updateModelConnection() {
        model?.let {
            if (visibility == VISIBLE) {
                // Skipping the connect when closeables already holds subscriptions keeps repeated
                // visible events from adding duplicates.
                if (closeables.isEmpty()) {
                    connectToModel(it)
                }
            } else {
                // Hiding the view closes every subscription and empties the list, so the next
                // visible event reconnects from scratch.
                closeables.forEach(AutoCloseable::close)
                closeables.clear()
            }
        } ?: run {
            closeables.forEach(AutoCloseable::close)
            closeables.clear()
        }
    }

    private fun connectToModel(model: Model) {
        closeables += model.routeChannel.connect {
            routeLength = it.route.getGeometry().length
        }

        closeables += model.routePositionChannel.connect { positionInRoute ->
            this@RouteOverviewControl.binding.dgisNavigatorRouteOverviewDistanceTextView.text = positionInRoute?.let {
                // For example, a 12,500 m route with 4,200 m travelled gives 8,300, truncated to
                // whole meters before formatting.
                val remainingDistance = (routeLength - it.distance).meters.toInt()
                val formattedDistance = formatMeters(remainingDistance, context)
                "${formattedDistance.value} ${formattedDistance.unit}"
            } ?: "--"

            this@RouteOverviewControl.binding.dgisNavigatorRouteOverviewDurationTextView.text = model.getDuration()?.let {
                it.toFormattedMeasure(context)?.let { duration ->
                    "${duration.value} ${duration.unit}"
                } ?: "--"
            } ?: "--"
        }
    }
}
