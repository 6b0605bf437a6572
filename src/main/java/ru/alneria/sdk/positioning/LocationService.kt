/*
 * A source of the device's position, as the last location it knows.
 */
package ru.alneria.sdk.positioning

import android.location.Location

interface LocationService {
    val lastLocation: Location?
}
