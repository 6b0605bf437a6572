/*
 * Robolectric tests of the update SDK's territory lookup and package install lifecycle. Installs
 * progress in scheduled steps, so each test advances the main looper's virtual clock instead of
 * waiting in real time. TerritoryManager and PackageManager are both obtained through
 * instance(DGis.context()). A network outage is simulated by clearing the shadowed
 * ConnectivityManager's active network info and then restoring the value captured before it.
 */
package ru.alneria.sdk.update

import android.net.ConnectivityManager
import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.alneria.sdk.DGis
import ru.alneria.sdk.coordinates.GeoPoint
import ru.alneria.sdk.geometry.GeoRect

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    @Test
    fun `a territory is found by a point inside it and not by one outside`() {
        val territories = TerritoryManager.instance(DGis.context())
        // The point 55.75, 37.62 must fall in exactly one territory, moscow.
        assertEquals(listOf("moscow"), territories.findByPoint(GeoPoint(55.75, 37.62)).map { it.id })
        assertTrue(territories.findByPoint(GeoPoint(51.5, -0.12)).isEmpty())
        // The rectangle from 55,30 to 60,38 covers two territories, and their order in the result
        // is asserted too.
        assertEquals(listOf("moscow", "spb"), territories.findByRect(GeoRect(GeoPoint(55.0, 30.0), GeoPoint(60.0, 38.0))).map { it.id })
    }

    @Test
    fun `a package installs in steps to 100 percent and uninstalls`() {
        val target = PackageManager.instance(DGis.context()).packages.first()
        val progress = mutableListOf<Byte>()
        // connect is used with use, so the listener is closed when the block ends and no later
        // progress is recorded.
        target.progressChannel.connect { progress += it }.use {
            target.install()
            // Two virtual seconds are enough for every step, and exactly five values are reported:
            // 0, 25, 50, 75 and 100.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            assertEquals(listOf<Byte>(0, 25, 50, 75, 100), progress)
            assertTrue(target.info.installed)

            target.uninstall()
            // Uninstalling resets progress to 0 at once, with no looper idling in between.
            assertEquals(0, target.progress.toInt())
            assertFalse(target.info.installed)
        }
    }

    /**
     * Advances the main looper's virtual clock by this many milliseconds and runs everything that
     * falls due in that window.
     */
    private fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun `an install that fails offline is retried by the retrying fallback only`() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // Captured before any change so that the connection can be restored after each simulated
        // outage.
        val connected = connectivity.activeNetworkInfo
        val network = shadowOf(connectivity)
        val target = PackageManager.instance(DGis.context()).packages.single { it.id == "spb" }

        network.setActiveNetworkInfo(null)
        // With noOperation, the install that starts while offline fails and is not retried: 2000
        // ms after the network returns, progress is still 0.
        target.install(DefaultInstallFallback.noOperation())
        idleFor(300)
        network.setActiveNetworkInfo(connected)
        idleFor(2000)
        assertEquals(0, target.progress.toInt())

        network.setActiveNetworkInfo(null)
        // The same offline start with retryOnError(1) ends installed once the network is back.
        target.install(DefaultInstallFallback.retryOnError(1))
        idleFor(300)
        network.setActiveNetworkInfo(connected)
        idleFor(2000)
        assertTrue(target.info.installed)
    }

    @Test
    fun `an update check reports the installed packages of an older build and autoupdate installs them`() {
        val manager = PackageManager.instance(DGis.context())
        val target = manager.packages.first()
        target.install()
        idleFor(2000)
        manager.checkForUpdates()
        assertTrue(target.info.installed)

        // After a day of virtual time the check treats the installed package as outdated: it
        // becomes not installed, and autoupdate installs it again within two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1))
        manager.checkForUpdates()
        assertFalse(target.info.installed)
        idleFor(2000)
        assertTrue(target.info.installed)
        // The package is uninstalled at the end of the test.
        target.uninstall()
    }

    @Test
    fun `territory manager pauses installs and resumes them`() {
        val territories = TerritoryManager.instance(DGis.context())
        val kazan = territories.findByPoint(GeoPoint(55.79, 49.12)).single()
        kazan.install()
        idleFor(300)
        // After 300 ms kazan has reached 25 percent, and pause holds it there through the next
        // 2000 ms.
        territories.pause()
        idleFor(2000)
        assertEquals(25, kazan.progress.toInt())

        // resume carries the install on to 100 within two more seconds.
        territories.resume()
        idleFor(2000)
        assertEquals(100, kazan.progress.toInt())
    }
}
