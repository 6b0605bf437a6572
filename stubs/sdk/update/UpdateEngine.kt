/*
 * Stand-in for the engine's update service: a small list of territories with their rectangles,
 * each one an installable package. Installing goes in steps on the main looper, whose progress
 * the package channels report; pause stops the steps, install again continues them, uninstall
 * drops the installed data. A step fails while the device has no network: the install stops and
 * its fallback, if one was given, is asked what to do (the engine's own retries the install).
 * The service builds each territory anew every day of the main looper's clock and an install
 * takes the day's build; a check for updates reports each installed package of an older build as
 * the newer one, not installed yet, which it installs while autoupdate is enabled.
 */
package stubs.sdk.update

import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import java.util.concurrent.TimeUnit
import ru.alneria.sdk.MutableStatefulChannel
import ru.alneria.sdk.coordinates.GeoPoint
import ru.alneria.sdk.geometry.GeoRect
import ru.alneria.sdk.getGlobalApplicationContext
import ru.alneria.sdk.update.InstallFallback
import ru.alneria.sdk.update.PackageInfo
import ru.alneria.sdk.update.Territory
import stubs.sdk.NativeHeap

object UpdateEngine {
    const val STEP = 25
    const val STEP_MILLIS = 200L

    class Region(val id: String, val name: String, val rect: GeoRect) {
        val info = MutableStatefulChannel(PackageInfo(name, installed = false))
        val progress = MutableStatefulChannel<Byte>(0)
        var pausedByManager = false
        var fallback: InstallFallback? = null
        var build = 0L
        val step: Runnable = Runnable {
            if (!online()) {
                // The install stops here; its fallback, asked once, may start it again.
                fallback.also { fallback = null }?.process(territory(this))
                return@Runnable
            }
            progress.value = minOf(100, progress.value + STEP).toByte()
            if (progress.value < 100) handler.postDelayed(this.step, STEP_MILLIS)
            else {
                build = latestBuild()
                info.value = PackageInfo(name, installed = true)
            }
        }
    }

    private val handler = Handler(Looper.getMainLooper())

    val regions = listOf(
        Region("moscow", "Moscow", GeoRect(GeoPoint(55.14, 36.80), GeoPoint(56.02, 37.97))),
        Region("spb", "Saint Petersburg", GeoRect(GeoPoint(59.63, 29.42), GeoPoint(60.25, 30.76))),
        Region("kazan", "Kazan", GeoRect(GeoPoint(55.60, 48.82), GeoPoint(55.94, 49.40))),
    )
    val territories = MutableStatefulChannel(regions.map(::territory))
    var autoupdateEnabled = true

    fun territory(region: Region) = Territory(NativeHeap.put(region))

    fun contains(rect: GeoRect, point: GeoPoint) =
        point.latitude in rect.southWestPoint.latitude..rect.northEastPoint.latitude &&
            point.longitude in rect.southWestPoint.longitude..rect.northEastPoint.longitude

    fun intersects(a: GeoRect, b: GeoRect) =
        a.southWestPoint.latitude <= b.northEastPoint.latitude && b.southWestPoint.latitude <= a.northEastPoint.latitude &&
            a.southWestPoint.longitude <= b.northEastPoint.longitude && b.southWestPoint.longitude <= a.northEastPoint.longitude

    private fun online() = getGlobalApplicationContext().getSystemService(ConnectivityManager::class.java).activeNetworkInfo?.isConnected == true

    fun install(region: Region, fallback: InstallFallback? = region.fallback) {
        region.fallback = fallback
        region.pausedByManager = false
        if (region.progress.value < 100 && !handler.hasCallbacks(region.step)) handler.postDelayed(region.step, STEP_MILLIS)
    }

    fun pause(region: Region) = handler.removeCallbacks(region.step)

    fun uninstall(region: Region) {
        pause(region)
        region.progress.value = 0
        region.info.value = PackageInfo(region.name, installed = false)
    }

    fun latestBuild() = TimeUnit.MILLISECONDS.toDays(SystemClock.elapsedRealtime())

    fun checkForUpdates() = regions.filter { it.info.value.installed && it.build < latestBuild() }.forEach {
        it.progress.value = 0
        it.info.value = PackageInfo(it.name, installed = false)
        if (autoupdateEnabled) install(it)
    }

    fun pauseAll() = regions.filter { handler.hasCallbacks(it.step) }.forEach { pause(it); it.pausedByManager = true }

    fun resumeAll() = regions.filter { it.pausedByManager }.forEach(::install)
}
