/*
 * Describes an upcoming closure: the non-null time left until closing, plus its reason.
 */
package ru.alneria.sdk.directory

import ru.alneria.sdk.Duration

data class ClosingSoon(
    val timeUntilClose: Duration,
    val reason: ClosedReason,
){
    companion object {

    }

}
