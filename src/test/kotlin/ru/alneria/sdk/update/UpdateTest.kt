package ru.alneria.sdk.update

import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.alneria.sdk.DGis
import ru.alneria.sdk.coordinates.GeoPoint
import ru.alneria.sdk.geometry.GeoRect

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    @Test
    fun `a territory is found by a point inside it and not by one outside`() {
        val territories = TerritoryManager.instance(DGis.context())
        assertEquals(listOf("moscow"), territories.findByPoint(GeoPoint(55.75, 37.62)).map { it.id })
        assertTrue(territories.findByPoint(GeoPoint(51.5, -0.12)).isEmpty())
        assertEquals(listOf("moscow", "spb"), territories.findByRect(GeoRect(GeoPoint(55.0, 30.0), GeoPoint(60.0, 38.0))).map { it.id })
    }

    @Test
    fun `a package installs in steps to 100 percent and uninstalls`() {
        val target = PackageManager.instance(DGis.context()).packages.first()
        val progress = mutableListOf<Byte>()
        target.progressChannel.connect { progress += it }.use {
            target.install()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            assertEquals(listOf<Byte>(0, 25, 50, 75, 100), progress)
            assertTrue(target.info.installed)

            target.uninstall()
            assertEquals(0, target.progress.toInt())
            assertFalse(target.info.installed)
        }
    }
}
