/*
 * Reads the access points of the Wi-Fi service's last scan as WifiAccessPoints. collect returns null
 * when a permission is missing or no scan result is available.
 */
package ru.alneria.sdk.positioning.radar.internal

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Build
import androidx.core.app.ActivityCompat

/**
 * By default the Wi-Fi service is taken from the application context. A different WifiManager can
 * be passed in.
 */
internal class WifiDataCollector(
    private val context: Context,
    private val wifiManager: WifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
) : DataCollector<List<WifiAccessPoint>> {

    @SuppressLint("MissingPermission")
    @Suppress("DEPRECATION")
    override fun collect(): List<WifiAccessPoint>? {
        // A missing permission returns null, just as a missing scan result does, so a null result
        // alone does not tell the two cases apart.
        if (!hasPermissions()) return null
        // Reads the results of the last scan without starting a new one. An empty scan gives an
        // empty list, not null. The frequency is converted from MHz, e.g. 2412 → 2.412 GHz.
        // rttDistanceMm keeps its default of null.
        return wifiManager.scanResults?.map { result ->
            WifiAccessPoint(
                macAddress = result.BSSID,
                signalStrengthDBm = result.level.toDouble(),
                frequencyGHz = result.frequency / 1000.0,
                ssid = result.SSID?.takeIf { it.isNotEmpty() },
                standard = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) standardName(result.wifiStandard) else null,
            )
        }
    }

    /**
     * Every permission in requiredPermissions must be granted. A single denial makes collect
     * return null.
     */
    override fun hasPermissions(): Boolean =
        requiredPermissions().all {
            ActivityCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }

    override fun requiredPermissions(): List<String> =
        listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE)

    /**
     * Called only on Android R and later, where ScanResult.wifiStandard exists. Any standard not
     * listed here gives null.
     */
    private fun standardName(standard: Int): String? = when (standard) {
        ScanResult.WIFI_STANDARD_LEGACY -> "802.11a/b/g"
        ScanResult.WIFI_STANDARD_11N -> "802.11n"
        ScanResult.WIFI_STANDARD_11AC -> "802.11ac"
        ScanResult.WIFI_STANDARD_11AX -> "802.11ax"
        ScanResult.WIFI_STANDARD_11BE -> "802.11be"
        else -> null
    }
}
