/*
 * Robolectric tests that collect Wi-Fi, cell, IP and GNSS readings into a geolocation request. The
 * request is posted through RadarGeolocationClient either to the tow stub server or to a local
 * HttpServer, and the tests check how replies and HTTP statuses map to Result values. Before each
 * test, the stub starts, permissions are granted and the shadows are given two scan results, an
 * LTE and an NR cell and three link addresses. The collector remembers its last reading and
 * returns null when nothing changed.
 */
package ru.alneria.sdk.positioning.radar.internal

import android.Manifest
import android.content.Context
import android.location.Location
import android.net.ConnectivityManager
import android.net.LinkAddress
import android.net.LinkProperties
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.CellIdentityLteBuilder
import org.robolectric.shadows.CellIdentityNrBuilder
import org.robolectric.shadows.CellInfoLteBuilder
import org.robolectric.shadows.CellInfoNrBuilder
import org.robolectric.shadows.CellSignalStrengthLteBuilder
import org.robolectric.shadows.CellSignalStrengthNrBuilder
import org.robolectric.shadows.ShadowScanResult
import ru.alneria.sdk.Result
import ru.alneria.sdk.coordinates.GeoPoint
import ru.alneria.sdk.coordinates.calculateDistance
import ru.alneria.sdk.positioning.radar.RadarApiHttpClient
import stubs.TowStubServer

@RunWith(RobolectricTestRunner::class)
class RadarGeolocationTest {
    private val app = RuntimeEnvironment.getApplication()
    private val collector by lazy {
        GeolocationDataCollector(WifiDataCollector(app), CellTowerDataCollector(app), IpAddressDataCollector(app))
    }

    @Before
    fun sensors() {
        TowStubServer.start()
        // These permissions are granted so the collectors can read scan results and cell info.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE)
        seeWifi("02:00:00:00:70:01", "02:00:00:00:70:02")
        val telephony = app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // The request's network numbers 250 and 1 are expected to come from this operator string.
        shadowOf(telephony).setNetworkOperator("25001")
        shadowOf(telephony).setAllCellInfo(listOf(
            CellInfoLteBuilder.newBuilder()
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setCi(20971521).setTac(7).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-90).build())
                .build(),
            // A 5G cell's identity takes 36 bits.
            CellInfoNrBuilder.newBuilder()
                .setCellIdentity(CellIdentityNrBuilder.newBuilder().setNci(0x9_0000_0001).setTac(8).build())
                .setCellSignalStrength(CellSignalStrengthNrBuilder.newBuilder().setSsRsrp(-100).build())
                .build()))
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Of a link-local IPv6 address, a loopback and a private IPv4 address, the request is
        // expected to carry only 10.0.2.15.
        shadowOf(connectivity).setLinkProperties(connectivity.activeNetwork, LinkProperties().apply {
            listOf("fe80::1", "127.0.0.1", "10.0.2.15").forEach { addLinkAddress(LinkAddress(InetAddress.getByName(it), 24)) }
        })
    }

    private fun seeWifi(vararg macs: String) {
        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Signal strength falls by 5 per entry (−55, −60, …), all on 2412 MHz, named by index.
        shadowOf(wifi).setScanResults(macs.mapIndexed { i, mac -> ShadowScanResult.newInstance("tomsk-$i", mac, "", -55 - 5 * i, 2412) })
    }

    /**
     * Defaults to the stub's key and no app id. Passing "" instead of null makes the stub reply
     * with its BadRequest.
     */
    private fun client(key: String = TowStubServer.RADAR_KEY, base: String = "https://radar.example", appId: String? = null) =
        RadarGeolocationClient(key, base, appId, RadarApiHttpClient())

    @Test
    fun sensorsArePostedAndThePositionComesBack() {
        // The location passed in becomes the request's gnssLocation.
        val request = collector.collectGeolocationRequest(Location("gps").apply { latitude = 56.47; longitude = 84.95 })!!
        assertEquals(listOf("02:00:00:00:70:01", "02:00:00:00:70:02"), request.wifiAccessPoints!!.map { it.macAddress })
        // ageMs and lastSeenMs depend on the time of the run, so they are cleared before
        // comparing.
        assertEquals(MobileNetwork(listOf(CellTower(20971521, "LTE", -90.0, 7), CellTower(0x9_0000_0001, "NR", -100.0, 8)), 1, 250),
            request.mobileNetwork!!.copy(cellTowers = request.mobileNetwork!!.cellTowers.map { it.copy(ageMs = null, lastSeenMs = null) }))
        assertEquals("10.0.2.15", request.ipAddress)
        assertEquals(56.47, request.gnssLocation!!.latitude, 0.0)

        val located = runBlocking { client().getGeolocation(request) } as Result.Success
        assertEquals("geoposition_is_located", located.value.state)
        val at = located.value.location!!
        // The returned point must lie within 100 m of the stub's position.
        assertTrue(calculateDistance(GeoPoint(at.latitude, at.longitude), GeoPoint(56.4699, 84.9485)) < 100)
    }

    @Test
    fun anUnchangedReadingIsNotSentAgain() {
        assertTrue(collector.collectGeolocationRequest(null) != null)
        // A second reading of the same sensors returns null.
        assertNull(collector.collectGeolocationRequest(null))
        seeWifi("02:00:00:00:70:03")
        // A change in the Wi-Fi scan makes the next reading non-null again.
        assertTrue(collector.collectGeolocationRequest(null) != null)
    }

    @Test
    fun theStubsRefusalsAndAnUnknownPlace() = runBlocking {
        val request = collector.collectGeolocationRequest(null)!!
        // A wrong key yields InvalidApiKey.
        assertEquals(Result.Failure(RadarApiResponseError.InvalidApiKey), client(key = "other").getGeolocation(request))
        assertEquals(Result.Failure(RadarApiResponseError.BadRequest("X-App-Id header is required")), client(appId = "").getGeolocation(request))
        val nowhere = request.copy(wifiAccessPoints = emptyList(), mobileNetwork = null)
        // With no Wi-Fi and no cells, the stub answers 204 "not located", which is still a
        // Success.
        assertEquals(Result.Success(RadarResponse("geoposition_is_not_located", 204)), client().getGeolocation(nowhere))
    }

    @Test
    fun otherStatusesAndNetworkFailures() = runBlocking {
        // The handler reads status on each request, so the loop can change the reply between
        // calls.
        var status = 0
        // Port 0 lets the system pick a free port, which is read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // The declared length of 4 matches the 4 bytes of "oops".
            createContext("/") { x -> x.sendResponseHeaders(status, 4); x.responseBody.use { it.write("oops".toByteArray()) } }
            start()
        }
        val base = "http://127.0.0.1:${server.address.port}"
        val request = collector.collectGeolocationRequest(null)!!
        val local = client(base = base)
        try {
            // A status with no dedicated error, such as 500, becomes UnexpectedError carrying the
            // code and the body.
            for ((code, error) in listOf(402 to RadarApiResponseError.QuotaExceeded, 429 to RadarApiResponseError.RateLimitExceeded,
                    503 to RadarApiResponseError.ServiceUnavailable, 500 to RadarApiResponseError.UnexpectedError(500, "oops"))) {
                status = code
                assertEquals(Result.Failure(error), local.getGeolocation(request))
            }
            // A 400 whose body is plain text is reported as NetworkError, not as BadRequest.
            status = 400
            val undecodable = local.getGeolocation(request) as Result.Failure
            assertTrue(undecodable.error is RadarApiResponseError.NetworkError)
        } finally {
            server.stop(0)
        }
        // Once the server has stopped, the connection is refused, and that also surfaces as
        // NetworkError.
        val refused = client(base = base).getGeolocation(request) as Result.Failure
        assertTrue(refused.error is RadarApiResponseError.NetworkError)
    }
}
