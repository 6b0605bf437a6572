/*
 * Robolectric tests of the courier app's background work. They cover going on shift through the
 * consent dialog and the permission prompt, sending location fixes to the server, push
 * notifications and token renewal, and the services panel that turns sharing and push off and on.
 * Each test drives a DriverPage against TowStubServer, whose state is reset before every test and
 * read back through board and pushDevices. SharedLocationControl is reached statically, so
 * teardown stops sharing before it destroys the activity.
 */
package ru.lorromex.courier

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import com.google.firebase.messaging.FcmBroadcastProcessor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.DriverPage
import stubs.TowStubServer

@RunWith(RobolectricTestRunner::class)
class BackgroundJobsTest {
    private lateinit var page: DriverPage
    /**
     * This is a getter, so every access calls TowStubServer.start() again rather than keeping a
     * stored value.
     */
    private val stub get() = TowStubServer.start()
    private val vm get() = page.vm

    @Before
    fun reset() = stub.reset()

    @After
    fun close() {
        // Sharing is stopped and services is run before the activity goes, so that no sharing from
        // this test carries into the next one.
        SharedLocationControl.stop(page.activity)
        page.services()
        page.controller.pause().stop().destroy()
    }

    private fun signIn() {
        // page is lateinit, so a test must call this before anything that reads page or vm.
        page = DriverPage.start().also { it.signIn() }
    }

    /** "startshift", then "Продолжить" in the consent dialog. */
    private fun consent() {
        page.send("startshift")
        // The consent dialog shows asynchronously, so the click waits until its button text
        // appears.
        page.await { "Продолжить" in page.texts() }
        page.click("Продолжить")
        page.idle()
    }

    private fun online(): JSONObject {
        signIn()
        consent()
        // The permission prompt is granted, and online returns the first snapshot in which the
        // profile is online and the board is not busy.
        page.answerPermissions(true)
        return page.await { it.getJSONObject("profile").optBoolean("online") && !it.optBoolean("busy") }
    }

    /**
     * The driver's last position as the stub holds it; the callers treat null as no position yet.
     */
    private fun position() = stub.board(TowStubServer.LOGIN)!!.optJSONObject("position")

    @Test
    fun startShiftGoesOnlineAndStopShiftOffline() {
        // Going online sets the notice, starts sharing and registers exactly one push device on
        // the stub.
        assertEquals("Вы на линии", online().getString("notice"))
        assertTrue(SharedLocationControl.state.value.running)
        assertEquals(1, stub.pushDevices().length())
        page.send("stopshift")
        assertEquals("Вы не на линии", page.await { !it.getJSONObject("profile").optBoolean("online") && !it.optBoolean("busy") }.getString("notice"))
        assertFalse(SharedLocationControl.state.value.running)
        // Stopping the shift also turns push off on this device.
        assertFalse(SharedPush.enabled(page.activity))
    }

    @Test
    fun sharingSendsEachFixUntilStopped() {
        online()
        page.services()
        // A single GPS fix; the wait below compares the stored latitude to this exact double.
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 56.4712; longitude = 84.9501; accuracy = 8f; time = System.currentTimeMillis() }
        shadowOf(page.activity.getSystemService(LocationManager::class.java)).simulateLocation(fix)
        page.await { position()?.optDouble("latitude") == 56.4712 }
        assertTrue(position()!!.getBoolean("fresh"))
        page.send("stopshift")
        page.await { !it.getJSONObject("profile").optBoolean("online") }
        page.services()
        // After stopshift the stub's position must stop being marked fresh.
        page.await { !position()!!.getBoolean("fresh") }
    }

    /** Lets Android run the receiver and the service that a push event starts. */
    private fun deliver() = repeat(50) { page.idle(); page.services(); Thread.sleep(20) }

    @Test
    fun pushPostsTheOrderNotificationRefreshesTheBoardAndRegistersANewToken() {
        online()
        // The order is accepted directly through the API, so after the push the refreshed board
        // must show it in_progress.
        runBlocking { TowApi.call("tow/orders/101/accept", vm.session, "POST") }
        page.push(JSONObject().put("google.message_id", "order-101").put("body", "Новая заявка рядом"))
        deliver()
        page.await { it.getJSONArray("orders").toString().contains("\"in_progress\"") }
        // Exactly one active notification must carry the tag new_order, and it must be posted on
        // SharedPush.CHANNEL.
        val posted = page.activity.getSystemService(NotificationManager::class.java).activeNotifications.single { it.tag == "new_order" }
        assertEquals(SharedPush.CHANNEL, posted.notification.channelId)
        // A renewed token reaches the service through Firebase's own processor, in the app's process.
        FcmBroadcastProcessor(page.activity).process(Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "renewed").addFlags(Intent.FLAG_RECEIVER_FOREGROUND))
        deliver()
        // The stub's device list must come to hold the renewed token.
        page.await { stub.pushDevices().toString().contains("\"token\":\"renewed\"") }
    }

    @Test
    fun theServicesPanelTurnsSharingAndPushOffAndOn() {
        online()
        page.services()
        page.send("services")
        // The panel swaps between the off and on labels, so each click is checked by waiting for
        // the opposite label.
        page.await { "Выключить передачу" in page.texts() }
        page.click("Выключить передачу")
        page.await { "Включить передачу в фоне" in page.texts() }
        // The stopped sharing service is run before sharing is switched back on.
        page.services()
        page.click("Включить передачу в фоне")
        page.await { "Выключить передачу" in page.texts() && SharedLocationControl.state.value.running }
        page.await { "Новые заявки: уведомления включены · выключить" in page.texts() }
        page.click("Новые заявки: уведомления включены · выключить")
        // Turning push off empties the stub's device list.
        page.await { "Включить уведомления о новых заявках" in page.texts() && stub.pushDevices().length() == 0 }
    }

    @Test
    fun goingOnlineStopsWhileLocationIsOffOrNotPermittedAndGoesOnWhenAllowed() {
        signIn()
        val location = shadowOf(page.activity.getSystemService(LocationManager::class.java))
        // With location off, consent ends with the location error and starts the location source
        // settings screen.
        location.setLocationEnabled(false)
        consent()
        page.await { it.optString("error") == "Включите геолокацию в настройках телефона" }
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(page.activity.application).nextStartedActivity.action)
        location.setLocationEnabled(true)
        consent()
        // Denied permissions give the permission error and leave the driver offline on the stub; a
        // third consent with permissions granted then goes online.
        page.answerPermissions(false)
        page.await { it.optString("error") == "Для работы на линии нужны разрешения геолокации и уведомлений." }
        assertFalse(stub.board(TowStubServer.LOGIN)!!.getJSONObject("profile").getBoolean("online"))
        consent()
        page.answerPermissions(true)
        page.await { it.getJSONObject("profile").optBoolean("online") }
    }

    @Test
    fun sharingRefusesAStaleStartAndEndsByItsNotificationOnExpiryOrWhenItsProviderGoesOff() {
        signIn()
        shadowOf(page.activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The generation is read before stop, and the test expects stop to make it stale, so start
        // with this value must throw IllegalStateException.
        val stale = SharedLocationControl.generation
        SharedLocationControl.stop(page.activity)
        page.services()
        val ticket = runBlocking { SharedApi.startLocationSession(vm.session!!) }
        assertThrows(IllegalStateException::class.java) { SharedLocationControl.start(page.activity, ticket, stale) }
        SharedLocationControl.start(page.activity, ticket, SharedLocationControl.generation)
        page.services()
        // The single action on the sharing notification is sent as a tap would send it, and this
        // must end sharing.
        page.activity.getSystemService(NotificationManager::class.java).activeNotifications
            .single { it.notification.channelId == "courier_location_sharing" }.notification.actions.single().actionIntent.send()
        page.services()
        assertFalse(SharedLocationControl.state.value.running)
        // A session cut to one second, which the two virtual seconds below let expire.
        val expiring = runBlocking { SharedApi.startLocationSession(vm.session!!) }.copy(durationSeconds = 1)
        SharedLocationControl.start(page.activity, expiring, SharedLocationControl.generation)
        page.services()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        page.await { !SharedLocationControl.state.value.running }
        // Both sessions were closed on the server.
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 56.47; longitude = 84.95; time = System.currentTimeMillis() }
        // For each closed session, the stub must refuse a location share with HTTP 401;
        // runCatching yields that exception, or null when the share succeeds.
        for (closed in listOf(ticket, expiring)) page.await {
            runCatching { runBlocking { SharedApi.shareSessionLocation(closed.session, fix) } }.exceptionOrNull().let { it is ServerApiException && it.httpStatus == 401 }
        }
        // With approximate location alone sharing runs on the network provider, and ends when it
        // goes off, though GPS stays on.
        shadowOf(page.activity.application).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(page.activity.application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val location = shadowOf(page.activity.getSystemService(LocationManager::class.java))
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        page.services() // the expired sharing's service stops first
        SharedLocationControl.start(page.activity, runBlocking { SharedApi.startLocationSession(vm.session!!) }, SharedLocationControl.generation)
        page.services()
        page.idle()
        // Exactly one request on the network provider shows that sharing chose it when only coarse
        // location is permitted.
        assertEquals(1, location.getLocationRequests(LocationManager.NETWORK_PROVIDER).size)
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        page.await { !SharedLocationControl.state.value.running }
    }
}
