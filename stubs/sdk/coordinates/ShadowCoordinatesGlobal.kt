/*
 * Stand-in for the engine's geodesic functions (CoordinatesGlobal) on a sphere of the Earth's mean
 * radius: great-circle distance (haversine), initial bearing, the point reached along a bearing,
 * and the validity of a point.
 */
package stubs.sdk.coordinates

import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import ru.alneria.sdk.coordinates.Bearing
import ru.alneria.sdk.coordinates.GeoPoint

@Implements(className = "ru.alneria.sdk.coordinates.CoordinatesGlobal")
class ShadowCoordinatesGlobal {
    companion object {
        const val EARTH_RADIUS_M = 6371008.8

        @JvmStatic
        @Implementation
        fun `$calculateDistance`(from: GeoPoint, to: GeoPoint): Double {
            val dLat = Math.toRadians(to.latitude - from.latitude)
            val dLon = Math.toRadians(to.longitude - from.longitude)
            val a = sin(dLat / 2).let { it * it } +
                cos(Math.toRadians(from.latitude)) * cos(Math.toRadians(to.latitude)) * sin(dLon / 2).let { it * it }
            return 2 * EARTH_RADIUS_M * asin(sqrt(a.coerceAtMost(1.0)))
        }

        @JvmStatic
        @Implementation
        fun `$calculateBearing`(from: GeoPoint, to: GeoPoint): Bearing {
            val lat1 = Math.toRadians(from.latitude)
            val lat2 = Math.toRadians(to.latitude)
            val dLon = Math.toRadians(to.longitude - from.longitude)
            val y = sin(dLon) * cos(lat2)
            val x = cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(dLon)
            return Bearing((Math.toDegrees(atan2(y, x)) + 360) % 360)
        }

        @JvmStatic
        @Implementation
        fun `$move`(point: GeoPoint, bearing: Bearing, distance: Double): GeoPoint {
            val delta = distance / EARTH_RADIUS_M
            val theta = Math.toRadians(bearing.value)
            val lat1 = Math.toRadians(point.latitude)
            val lon1 = Math.toRadians(point.longitude)
            val lat2 = asin(sin(lat1) * cos(delta) + cos(lat1) * sin(delta) * cos(theta))
            val lon2 = lon1 + atan2(sin(theta) * sin(delta) * cos(lat1), cos(delta) - sin(lat1) * sin(lat2))
            return GeoPoint(Math.toDegrees(lat2), (Math.toDegrees(lon2) + 540) % 360 - 180)
        }

        @JvmStatic
        @Implementation
        fun `$isValid`(geoPoint: GeoPoint): Boolean =
            geoPoint.latitude in -90.0..90.0 && geoPoint.longitude in -180.0..180.0
    }
}
