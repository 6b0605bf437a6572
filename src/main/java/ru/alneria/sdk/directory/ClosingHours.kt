/*
 * Pairs a WeekTimeInterval with the ClosedReason that applies during it.
 */
package ru.alneria.sdk.directory

import ru.alneria.sdk.WeekTimeInterval

data class ClosingHours(
    val interval: WeekTimeInterval,
    val reason: ClosedReason,
){
    companion object {

    }

}
