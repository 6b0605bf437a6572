/*
 * Top-level native helpers, exposed to Java as NavigationGlobal, that derive a maneuver or
 * lane-sign images from routing instruction data.
 */
@file:JvmName("NavigationGlobal")

package ru.alneria.sdk.navigation

import ru.alneria.sdk.routing.ExtraInstructionInfo
import ru.alneria.sdk.routing.RouteLaneSign

external fun getInstructionManeuver(extraInstructionInfo: ExtraInstructionInfo): InstructionManeuver?

external fun getLanesControlImages(
    laneSign: RouteLaneSign,
    maxCount: Int,
    ignoreActiveManeuver: Boolean,
): List<LanesControlImage>
