/*
 * Describes a closed state and its reason; timeUntilOpen may be null.
 */
package ru.alneria.sdk.directory

import ru.alneria.sdk.Duration

data class Closed(
    val timeUntilOpen: Duration?,
    val reason: ClosedReason,
){
    companion object {

    }

}
