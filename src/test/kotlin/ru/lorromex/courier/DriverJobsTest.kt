/*
 * Robolectric tests of the driver's main flows against the tow stub. They cover session restore
 * and refusal, a login error, registration, the local demo board, the full stage sequence of an
 * order, a profile version conflict, both chats, dialing and the logout confirmation. Commands go
 * through page.send with key-value pairs, and results are read from the JSON snapshots that
 * page.await polls until its predicate holds. A missing busy flag reads as false through
 * optBoolean, so most waits also require the last action to have finished. Tests that restart the
 * activity destroy the old one before starting the new one.
 */
package ru.lorromex.courier

import android.Manifest
import android.content.Intent
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.DriverPage
import stubs.TowStubServer

@RunWith(RobolectricTestRunner::class)
class DriverJobsTest {
    /**
     * lateinit, so each test must set page before close runs.
     */
    private lateinit var page: DriverPage
    private val vm get() = page.vm

    @Before
    fun reset() = TowStubServer.start().reset()

    @After
    fun close() {
        page.controller.pause().stop().destroy()
    }

    /**
     * Returns the signed-in snapshot, so a test can compare later values such as earned against
     * it.
     */
    private fun signIn(): JSONObject {
        page = DriverPage.start()
        return page.signIn()
    }

    /** Goes online through the consent dialog, location permissions granted. */
    private fun online() {
        // All location and notification permissions are granted up front, so the shift starts with
        // no permission prompt to answer.
        shadowOf(page.activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
        page.send("startshift")
        press("Продолжить")
        page.await { it.getJSONObject("profile").optBoolean("online") && !it.optBoolean("busy") }
    }

    /** Presses a button of a dialog once it shows. */
    private fun press(text: String) {
        page.await { text in page.texts() }
        page.click(text)
    }

    /**
     * Picks the order with this id from the snapshot's orders rows; first throws when no row
     * matches.
     */
    private fun order(snapshot: JSONObject, id: Int) = towRows(snapshot, "orders").first { it.getInt("id") == id }

    private fun accept(id: Int) {
        page.send("accept", "id" to id)
        // Acceptance is complete once the order's status is in_progress and the board is no longer
        // busy.
        page.await { order(it, id).optString("status") == "in_progress" && !it.optBoolean("busy") }
    }

    @Test
    fun aSavedSessionIsRestoredWithTheBoardAndSignedOutOnceRefused() {
        signIn()
        // The first activity is destroyed, and the fresh one must restore the saved session and
        // load orders without signing in again.
        page.controller.pause().stop().destroy()
        page = DriverPage.start()
        val board = page.await { it.optBoolean("signed") && it.getJSONArray("orders").length() > 0 }
        assertEquals("Иван Петров", board.getString("name"))
        // The server logs the saved session out, so it refuses its token on the next start.
        runBlocking { TowApi.call("tow/auth/logout", vm.session, "POST") }
        page.controller.pause().stop().destroy()
        page = DriverPage.start()
        // A start with a refused token must leave the driver signed out, show the error and remove
        // the stored session.
        val out = page.await { !it.optBoolean("signed") && it.optString("error").isNotEmpty() }
        assertEquals("Войдите снова или уточните доступ у диспетчера", out.getString("error"))
        assertNull(TowSessionStore.load(page.activity))
    }

    @Test
    fun aWrongPasswordShowsItsError() {
        page = DriverPage.start()
        // A wrong password must set the error text and leave signed false.
        page.send("login", "login" to TowStubServer.LOGIN, "password" to "evakuator-2025")
        val snapshot = page.await { it.optString("error").isNotEmpty() }
        assertEquals("Неверный логин или пароль", snapshot.getString("error"))
        assertFalse(snapshot.getBoolean("signed"))
    }

    @Test
    fun registrationSignsTheNewCrewInWithItsBoard() {
        page = DriverPage.start()
        // The wait requires registered to be 1 and the new vehicle name on the profile; the new
        // crew's board then lists 3 orders.
        page.send("register", "request_key" to "crew-1", "name" to "Пётр Сидоров", "phone" to "+7 913 000-00-02", "password" to "dvenadcat-znakov",
            "vehicle_name" to "Isuzu Elf", "plate" to "Р222РР70", "capacity_kg" to 4000, "equipment" to "slide")
        val board = page.await { it.getInt("registered") == 1 && it.getJSONObject("profile").optString("vehicle_name") == "Isuzu Elf" }
        assertEquals("Пётр Сидоров", board.getString("name"))
        assertEquals(3, board.getJSONArray("orders").length())
    }

    @Test
    fun demoEditsTheLocalBoard() {
        page = DriverPage.start()
        // The demo board is local, so the commands below take effect without any waiting until the
        // final snapshot.
        page.send("demo")
        page.send("save", "vehicle_name" to "Isuzu Elf", "plate" to "Р222РР70", "capacity_kg" to 4000, "equipment" to "crane")
        page.send("startshift")
        page.send("accept", "id" to 101)
        page.send("openChat", "id" to 101)
        page.send("send", "text" to "Подъезжаю")
        // After openChat and one send, the chat holds one message that is not mine followed by the
        // one just sent.
        assertEquals(listOf(false, true), vm.messages.map { it.getBoolean("mine") })
        page.send("closeChat")
        // Every stage except the last is sent in order, and the last step asks for the
        // confirmation that is pressed with Завершить.
        towStages.dropLast(1).forEach { page.send("advance", "id" to 101, "stage" to it) }
        press("Завершить")
        page.send("stopshift")
        val board = page.await { it.optInt("chatOrder", -1) == 0 && !it.getJSONObject("profile").getBoolean("online") }
        assertEquals("delivered", order(board, 101).getString("stage"))
        assertEquals("crane", board.getJSONObject("profile").getString("equipment"))
        // The expected earnings are a base of 920000 plus 250000 for order 101, the same increment
        // that the server-side test checks.
        assertEquals(920_000L + 250_000, board.getLong("earned"))
        assertEquals(5, board.getInt("completed"))
    }

    @Test
    fun anOrderGoesThroughEveryStageAndIsCompletedWithConfirmation() {
        val earned = signIn().getLong("earned")
        online()
        accept(101)
        for (stage in towStages.dropLast(1)) {
            page.send("advance", "id" to 101, "stage" to stage)
            // Only the at_destination step opens the confirmation dialog; each wait requires the
            // order's stage to have moved past the one just sent.
            if (stage == "at_destination") press("Завершить")
            page.await { order(it, 101).getString("stage") != stage && !it.optBoolean("busy") }
        }
        // The expected snapshot is the first one whose earnings exceed the starting value; the
        // increase must be exactly 250000.
        val board = page.await { it.getLong("earned") > earned }
        assertEquals("done", order(board, 101).getString("status"))
        assertEquals(earned + 250_000, board.getLong("earned"))
        assertEquals("Заказ завершён", board.getString("notice"))
    }

    @Test
    fun theProfileIsSavedAndAStaleVersionShowsTheConflict() {
        signIn()
        page.send("save", "vehicle_name" to "Isuzu Elf", "plate" to "Р222РР70", "capacity_kg" to 4000, "equipment" to "crane")
        val saved = page.await { it.optString("notice") == "Профиль сохранён" && !it.optBoolean("busy") }.getJSONObject("profile")
        assertEquals("Isuzu Elf", saved.getString("vehicle_name"))
        // Another device of the driver changes the profile, so the version on this board is stale.
        runBlocking { TowApi.call("tow/availability", vm.session, "POST", JSONObject().put("online", false).put("expected_version", saved.getInt("version"))) }
        page.send("save", "vehicle_name" to "Isuzu Forward", "plate" to "Р222РР70", "capacity_kg" to 4000, "equipment" to "crane")
        val conflict = page.await { it.optString("error").isNotEmpty() && !it.optBoolean("busy") }
        assertEquals("Данные изменились. Обнови список заказов", conflict.getString("error"))
        // The board is reloaded with the server's version.
        assertEquals(TowStubServer.start().board(TowStubServer.LOGIN)!!.getJSONObject("profile").getInt("version"), conflict.getJSONObject("profile").getInt("version"))
    }

    @Test
    fun bothChatsOpenSendEachMessageOnceAndClose() {
        signIn()
        page.send("openChat", "id" to 104)
        // The driver chat of order 104 opens with one message, and each send below must add
        // exactly one.
        page.await { it.getInt("chatOrder") == 104 && it.getJSONArray("messages").length() == 1 && !it.optBoolean("busy") }
        for (count in 2..3) {
            page.send("send", "text" to "Буду через 10 минут")
            page.await { it.getJSONArray("messages").length() == count && !it.optBoolean("busy") }
        }
        // client true opens the customer chat, which starts empty, so a single send gives one
        // message that is marked mine.
        page.send("openChat", "id" to 104, "client" to true)
        page.await { it.getBoolean("customerChat") && !it.optBoolean("busy") }
        page.send("send", "text" to "Здравствуйте, подъезжаю")
        val chat = page.await { it.getJSONArray("messages").length() == 1 && !it.optBoolean("busy") }
        assertTrue(chat.getJSONArray("messages").getJSONObject(0).getBoolean("mine"))
        page.send("closeChat")
        // closeChat sets chatOrder back to 0.
        page.await { it.getInt("chatOrder") == 0 }
    }

    @Test
    fun phoneOpensTheDialer() {
        signIn()
        online()
        accept(104)
        // phone on an accepted order must start ACTION_DIAL with the customer's number, without
        // spaces, as the data's scheme-specific part.
        page.send("phone", "id" to 104)
        val dial = shadowOf(page.activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("+79134445566", dial.data!!.schemeSpecificPart)
    }

    @Test
    fun logoutAsksFirstAndTellsWhenAnOrderStaysAssigned() {
        signIn()
        // With no order assigned, the dialog only warns that sharing and notifications stop, and
        // Отмена leaves the driver signed in.
        page.send("logout")
        page.await { "Выйти из аккаунта?" in page.texts() }
        assertTrue("Передача координат и уведомления на этом телефоне остановятся." in page.texts())
        page.click("Отмена")
        online()
        accept(104)
        page.send("logout")
        page.await { "Выйти из аккаунта?" in page.texts() }
        // With order 104 assigned, the text adds that the order stays assigned; Выйти then signs
        // out and clears the stored session.
        assertTrue("Заказ останется закреплён за вами. Передача координат и уведомления на этом телефоне остановятся." in page.texts())
        page.click("Выйти")
        page.await { !it.getBoolean("signed") }
        assertNull(TowSessionStore.load(page.activity))
    }
}
