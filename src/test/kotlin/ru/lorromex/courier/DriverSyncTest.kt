/*
 * Checks that the board follows changes made on the server. A rename through the API is picked up
 * after a SharedOrderUpdates change signal while the activity is started. The same signal is
 * ignored while the activity is stopped, and the change is loaded as soon as it starts again.
 * Refresh and a new intent with SharedPush.ACTION reload the board as well.
 */
package ru.lorromex.courier

import android.content.Intent
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.DriverPage
import stubs.TowStubServer

@RunWith(RobolectricTestRunner::class)
class DriverSyncTest {
    private lateinit var page: DriverPage
    private val vm get() = page.vm

    @Before
    fun reset() = TowStubServer.start().reset()

    @After
    fun close() {
        page.controller.pause().stop().destroy()
    }

    private fun signIn() {
        page = DriverPage.start().also { it.signIn() }
    }

    /** The driver's vehicle renamed on the server, as another device of the driver would. */
    private fun rename(name: String) = runBlocking {
        val profile = TowStubServer.start().board(TowStubServer.LOGIN)!!.getJSONObject("profile")
        TowApi.call("tow/profile", vm.session, "PUT", JSONObject(profile, arrayOf("plate", "capacity_kg", "equipment"))
            .put("vehicle_name", name).put("expected_version", profile.getInt("version")))
    }

    /**
     * Waits until the board is idle and shows this vehicle name.
     */
    private fun shows(name: String) = page.await { !it.optBoolean("busy") && it.getJSONObject("profile").optString("vehicle_name") == name }

    @Test
    fun theBoardFollowsTheServerWhileTheScreenIsStarted() {
        signIn()
        rename("Сдвижной")
        SharedOrderUpdates.changed()
        shows("Сдвижной")
        // Stopped, a change signal reloads nothing; starting again reloads at once.
        page.controller.pause().stop()
        rename("Манипулятор")
        SharedOrderUpdates.changed()
        // About half a second of real time with the looper idled, after which the stopped board
        // must still show the old name.
        repeat(50) { page.idle(); Thread.sleep(10) }
        assertEquals("Сдвижной", vm.profile.optString("vehicle_name"))
        // Starting the activity again must reload the board with no new signal.
        page.controller.start().resume()
        shows("Манипулятор")
    }

    @Test
    fun refreshAndANewIntentReloadTheBoard() {
        signIn()
        rename("Сдвижной")
        page.send("refresh")
        shows("Сдвижной")
        rename("Манипулятор")
        page.controller.newIntent(Intent(SharedPush.ACTION))
        shows("Манипулятор")
    }
}
