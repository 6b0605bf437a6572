/*
 * Holds one detected traffic jam: its start and finish route points and its duration.
 */
package ru.alneria.sdk.navigation

import ru.alneria.sdk.Duration
import ru.alneria.sdk.routing.RoutePoint

data class TrafficJamInfo(
    val startPoint: RoutePoint,
    val finishPoint: RoutePoint,
    val duration: Duration
) {
    companion object
}
