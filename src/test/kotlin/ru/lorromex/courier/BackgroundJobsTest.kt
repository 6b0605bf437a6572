package ru.lorromex.courier

import android.app.NotificationManager
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.messaging.FcmBroadcastProcessor
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.DriverPage
import stubs.TowStubServer

@RunWith(RobolectricTestRunner::class)
class BackgroundJobsTest {
    private lateinit var page: DriverPage
    private val stub get() = TowStubServer.start()
    private val vm get() = ViewModelProvider(page.activity)[TowState::class.java]

    @Before
    fun reset() { stub.reset(); org.robolectric.shadows.ShadowLog.stream = System.out }

    @After
    fun close() {
        SharedLocationControl.stop(page.activity)
        page.services()
        page.controller.pause().stop().destroy()
    }

    /** Signs in and goes online as the driver does: "startshift", the consent dialog, the permission request. */
    private fun online(): JSONObject {
        page = DriverPage.start()
        page.send("login", "login" to TowStubServer.LOGIN, "password" to TowStubServer.PASSWORD)
        page.await { it.optBoolean("signed") && !it.optBoolean("busy") }
        println("DBG signed " + System.currentTimeMillis())
        page.send("startshift")
        page.await { "Продолжить" in page.texts() }
        println("DBG dialog " + page.texts())
        page.click("Продолжить")
        page.idle()
        val request = shadowOf(page.activity).lastRequestedPermission
        shadowOf(page.activity.application).grantPermissions(*request.requestedPermissions)
        page.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        return page.await { it.getJSONObject("profile").optBoolean("online") && it.optString("notice").isNotEmpty() }
    }

    private fun position() = stub.board(TowStubServer.LOGIN)!!.optJSONObject("position")

    @Test
    fun startShiftGoesOnlineAndStopShiftOffline() {
        assertEquals("Вы на линии", online().getString("notice"))
        assertTrue(SharedLocationControl.state.value.running)
        assertEquals(1, stub.pushDevices().length())
        page.send("stopshift")
        assertEquals("Вы не на линии", page.await { !it.getJSONObject("profile").optBoolean("online") && !it.optBoolean("busy") }.getString("notice"))
        assertFalse(SharedLocationControl.state.value.running)
        assertFalse(SharedPush.enabled(page.activity))
    }

    @Test
    fun sharingSendsEachFixUntilStopped() {
        online()
        page.services()
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 56.4712; longitude = 84.9501; accuracy = 8f; time = System.currentTimeMillis() }
        shadowOf(page.activity.getSystemService(LocationManager::class.java)).simulateLocation(fix)
        page.await { position()?.optDouble("latitude") == 56.4712 }
        assertTrue(position()!!.getBoolean("fresh"))
        page.send("stopshift")
        page.await { !it.getJSONObject("profile").optBoolean("online") }
        page.services()
        page.await { !position()!!.getBoolean("fresh") }
    }

    @Test
    fun pushMessagePostsTheOrderNotificationAndRefreshesTheBoard() {
        online()
        runBlocking { TowApi.call("tow/orders/101/accept", vm.session, "POST") }
        FcmBroadcastProcessor(page.activity).process(Intent("com.google.android.c2dm.intent.RECEIVE")
            .addFlags(Intent.FLAG_RECEIVER_FOREGROUND).putExtra("google.message_id", "order-101").putExtra("body", "Новая заявка рядом"))
        page.await { board -> page.services(); board.getJSONArray("orders").let { (0 until it.length()).any { i -> it.getJSONObject(i).optString("status") == "in_progress" && it.getJSONObject(i).optInt("id") == 101 } } }
        val posted = page.activity.getSystemService(NotificationManager::class.java).activeNotifications.single { it.tag == "new_order" }
        assertEquals(SharedPush.CHANNEL, posted.notification.channelId)
    }
}
