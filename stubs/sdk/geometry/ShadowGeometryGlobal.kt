/*
 * Stand-in for the engine's rectangle functions behind GeoRect (GeometryGlobal): corners compared in
 * degrees, a rectangle not crossing the 180th meridian.
 */
package stubs.sdk.geometry

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import ru.alneria.sdk.coordinates.GeoPoint
import ru.alneria.sdk.coordinates.isValid
import ru.alneria.sdk.geometry.GeoRect

@Implements(className = "ru.alneria.sdk.geometry.GeometryGlobal")
class ShadowGeometryGlobal {
    companion object {
        @JvmStatic
        @Implementation
        fun `$isValid`(geoRect: GeoRect): Boolean = geoRect.run {
            isValid(southWestPoint) && isValid(northEastPoint) &&
                southWestPoint.latitude <= northEastPoint.latitude && southWestPoint.longitude <= northEastPoint.longitude
        }

        @JvmStatic
        @Implementation
        fun `$isDegenerate`(geoRect: GeoRect): Boolean = geoRect.run {
            southWestPoint.latitude == northEastPoint.latitude || southWestPoint.longitude == northEastPoint.longitude
        }

        @JvmStatic
        @Implementation
        fun `$intersects`(rect1: GeoRect, rect2: GeoRect): Boolean =
            rect1.southWestPoint.latitude <= rect2.northEastPoint.latitude &&
                rect2.southWestPoint.latitude <= rect1.northEastPoint.latitude &&
                rect1.southWestPoint.longitude <= rect2.northEastPoint.longitude &&
                rect2.southWestPoint.longitude <= rect1.northEastPoint.longitude

        @JvmStatic
        @Implementation
        fun `$contains`(rect1: GeoRect, rect2: GeoRect): Boolean =
            `$contains`(rect1, rect2.southWestPoint) && `$contains`(rect1, rect2.northEastPoint)

        @JvmStatic
        @Implementation
        fun `$contains`(rect: GeoRect, point: GeoPoint): Boolean =
            point.latitude in rect.southWestPoint.latitude..rect.northEastPoint.latitude &&
                point.longitude in rect.southWestPoint.longitude..rect.northEastPoint.longitude

        @JvmStatic
        @Implementation
        fun `$expand`(rect1: GeoRect, rect2: GeoRect): GeoRect = `$expand`(`$expand`(rect1, rect2.southWestPoint), rect2.northEastPoint)

        @JvmStatic
        @Implementation
        fun `$expand`(rect: GeoRect, point: GeoPoint): GeoRect = GeoRect(
            GeoPoint(minOf(rect.southWestPoint.latitude, point.latitude), minOf(rect.southWestPoint.longitude, point.longitude)),
            GeoPoint(maxOf(rect.northEastPoint.latitude, point.latitude), maxOf(rect.northEastPoint.longitude, point.longitude)),
        )
    }
}
