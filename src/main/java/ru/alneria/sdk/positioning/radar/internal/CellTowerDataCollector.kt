/*
 * Reads the telephony service's list of visible cells, turns each one with a known cell ID into a
 * CellTower, and wraps them with the operator's country and network codes in a MobileNetwork.
 * collect returns null when location permission is missing or the cell list is unavailable. The
 * only state kept between calls is firstSeenMap. It is keyed by cell ID and network type and
 * records when each tower was first seen, so that ageMs can grow across calls. Keys absent from
 * the current list are dropped at the end of every call, so a tower that disappears for one call
 * starts its age again.
 */
package ru.alneria.sdk.positioning.radar.internal

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.SystemClock
import android.telephony.CellIdentityNr
import android.telephony.CellInfo
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoNr
import android.telephony.CellInfoWcdma
import android.telephony.TelephonyManager

import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat

internal class CellTowerDataCollector(
    private val context: Context,
    private val telephonyManager: TelephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
) : DataCollector<MobileNetwork> {
    // Используется для подсчёта ageMs — сколько миллисекунд вышка видна без перерыва
    private val firstSeenMap = mutableMapOf<String, Long>()

    /**
     * MissingPermission is suppressed because hasPermissions is checked first, and the method
     * returns null before any telephony call when it fails.
     */
    @SuppressLint("MissingPermission")
    override fun collect(): MobileNetwork? {
        if (!hasPermissions()) return null
        val cellInfoList = telephonyManager.allCellInfo ?: return null

        val now = SystemClock.elapsedRealtime()
        val currentKeys = mutableSetOf<String>()

        val towers = cellInfoList.mapNotNull { cellInfo ->
            val tower = when {
                // CellInfoNr and createNrCellTower need API 29, so NR cells are mapped only from Q
                // on. On older releases they fall to else and are dropped like any other unknown
                // type.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> when (cellInfo) {
                    is CellInfoLte -> createLteCellTower(cellInfo)
                    is CellInfoGsm -> createGsmCellTower(cellInfo)
                    is CellInfoWcdma -> createWcdmaCellTower(cellInfo)
                    is CellInfoCdma -> createCdmaCellTower(cellInfo)
                    is CellInfoNr -> createNrCellTower(cellInfo)
                    else -> null
                }

                else -> when (cellInfo) {
                    is CellInfoLte -> createLteCellTower(cellInfo)
                    is CellInfoGsm -> createGsmCellTower(cellInfo)
                    is CellInfoWcdma -> createWcdmaCellTower(cellInfo)
                    is CellInfoCdma -> createCdmaCellTower(cellInfo)
                    else -> null
                }
            }

            if (tower == null) {
                null
            } else {
                // The key joins ID and type, e.g. 12345-LTE, so towers of different types with the
                // same number are tracked apart.
                val cacheKey = "${tower.cellID}-${tower.networkType}"
                currentKeys += cacheKey

                // timestampMillis uses the same since-boot clock as now. Before R there is no
                // timestamp, and lastSeenMs is 1. The elvis also turns an out-of-range gap into 1;
                // in that case the entry was just removed, so getOrPut below restarts the age at
                // observedAt. For example, a 2-hour gap gives lastSeenMs 1 and ageMs 7200000.
                val observedAt = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) cellInfo.timestampMillis else null
                val lastSeenMs = observedAt?.let {
                    val sinceLastSeenMs = (now - it).toLastSeenMsOrNull()
                    if (sinceLastSeenMs == null) firstSeenMap.remove(cacheKey)
                    return@let sinceLastSeenMs
                } ?: 1

                // The first sighting is stored only once and later calls reuse it, e.g. first seen
                // at 10000 with now at 25000 gives ageMs 15000. A timestamp ahead of now makes the
                // age negative, which yields null and clears the entry.
                val firstSeenMs = firstSeenMap.getOrPut(cacheKey) { observedAt ?: now }
                val ageMs = (now - firstSeenMs).toAgeMsOrNull()
                if (ageMs == null) {
                    firstSeenMap.remove(cacheKey)
                }

                return@mapNotNull tower.copy(ageMs = ageMs, lastSeenMs = lastSeenMs)
            }
        }

        (firstSeenMap.keys - currentKeys).forEach(firstSeenMap::remove)

        // The operator string is split into its first three digits and the rest, so 25001 gives
        // 250 and 1. A shorter or missing string yields null, because safeSubstring returns an
        // empty string.
        return MobileNetwork(
            cellTowers = towers,
            homeMobileCountryCode = telephonyManager.networkOperator?.safeSubstring(0, 3)?.toIntOrNull(),
            homeMobileNetworkCode = telephonyManager.networkOperator?.safeSubstring(3)?.toIntOrNull()
        )
    }

    override fun hasPermissions(): Boolean =
        requiredPermissions().all {
            ActivityCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }

    override fun requiredPermissions(): List<String> =
        listOf(Manifest.permission.ACCESS_FINE_LOCATION)

    /**
     * A cell without its identity value is skipped through the return null inside the argument
     * list, while other unavailable fields just become null.
     */
    private fun createLteCellTower(info: CellInfoLte): CellTower? {
        val identity = info.cellIdentity
        val ss = info.cellSignalStrength
        return CellTower(
            signalStrengthDBm = ss.dbm.toDouble(),
            cellID = identity.ci.takeIf { it != CellInfo.UNAVAILABLE }?.toLong() ?: return null,
            locationAreaCode = identity.tac.takeIf { it != CellInfo.UNAVAILABLE },
            timingAdvance = ss.timingAdvance.takeIf { it != CellInfo.UNAVAILABLE },
            networkType = "LTE"
        )
    }

    private fun createGsmCellTower(info: CellInfoGsm): CellTower? {
        val identity = info.cellIdentity
        val ss = info.cellSignalStrength
        return CellTower(
            signalStrengthDBm = ss.dbm.toDouble(),
            cellID = identity.cid.takeIf { it != CellInfo.UNAVAILABLE }?.toLong() ?: return null,
            locationAreaCode = identity.lac.takeIf { it != CellInfo.UNAVAILABLE },
            networkType = "GSM"
        )
    }

    private fun createWcdmaCellTower(info: CellInfoWcdma): CellTower? {
        val identity = info.cellIdentity
        val ss = info.cellSignalStrength
        return CellTower(
            signalStrengthDBm = ss.dbm.toDouble(),
            cellID = identity.cid.takeIf { it != CellInfo.UNAVAILABLE }?.toLong() ?: return null,
            locationAreaCode = identity.lac.takeIf { it != CellInfo.UNAVAILABLE },
            networkType = "WCDMA"
        )
    }

    /**
     * CDMA fills the cellID and locationAreaCode slots with the base station ID and the network
     * ID.
     */
    private fun createCdmaCellTower(info: CellInfoCdma): CellTower? {
        val identity = info.cellIdentity
        val ss = info.cellSignalStrength
        return CellTower(
            signalStrengthDBm = ss.dbm.toDouble(),
            cellID = identity.basestationId.takeIf { it != CellInfo.UNAVAILABLE }?.toLong() ?: return null,
            locationAreaCode = identity.networkId.takeIf { it != CellInfo.UNAVAILABLE },
            networkType = "CDMA"
        )
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private fun createNrCellTower(info: CellInfoNr): CellTower? {
        // cellIdentity on CellInfoNr is declared as the base CellIdentity, hence the cast.
        val identity = info.cellIdentity as CellIdentityNr
        val ss = info.cellSignalStrength
        return CellTower(
            signalStrengthDBm = ss.dbm.toDouble(),
            cellID = identity.nci.takeIf { it != CellInfo.UNAVAILABLE_LONG } ?: return null,
            locationAreaCode = identity.tac.takeIf { it != CellInfo.UNAVAILABLE },
            networkType = "NR"
        )
    }
}
