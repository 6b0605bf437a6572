/*
 * Tests of the client-side rules: field checks on the registration form, stages that advance one
 * step at a time in the state model, and how SharedApi.request turns HTTP statuses into error
 * texts.
 */
package ru.lorromex.courier

import androidx.lifecycle.ViewModelProvider
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.DriverPage
import stubs.TowStubServer

@RunWith(RobolectricTestRunner::class)
class TowRulesTest {
    @Test
    fun registerSendsOnlyAFormThatPassesEveryFieldCheck() {
        TowStubServer.start().reset()
        val page = DriverPage.start()
        // The same ViewModel that the activity uses, so its busy flag shows whether a register
        // request was sent.
        val vm = ViewModelProvider(page.activity)[TowState::class.java]
        val form = mapOf("request_key" to "crew-2", "name" to "Пётр Сидоров", "phone" to "+7 913 000-00-02", "password" to " 12-znakov-ok ",
            "vehicle_name" to "Isuzu Elf", "plate" to "Р22", "capacity_kg" to 500, "equipment" to "partial")
        // Each pair swaps one field of the valid form for a value just past a limit: the password
        // has 12 characters inside its spaces against 11, the phone has 11 digits against 10 and
        // 12, and capacity 500 passes while 499 and 50001 fail.
        val broken = listOf("name" to "П ", "name" to "П".repeat(121), "phone" to "+7 913 000-00-0", "phone" to "+7 913 000-00-021",
            "password" to " 11-znakov-x ", "vehicle_name" to "I", "plate" to "Р2 ", "plate" to "Р".repeat(21),
            "capacity_kg" to 499, "capacity_kg" to 50_001, "equipment" to "manipulator")
        for (field in broken) {
            // form + field replaces that one key, and busy must stay false because nothing is
            // sent.
            page.send("register", *(form + field).toList().toTypedArray())
            assertFalse(field.toString(), vm.busy)
        }
        page.send("register", *form.toList().toTypedArray())
        // Only the valid form makes the model busy.
        assertTrue(vm.busy)
        page.await { it.getInt("registered") == 1 }
        page.controller.pause().stop().destroy()
    }

    @Test
    fun stagesMoveOneStepAtATimeInTheirOrder() {
        // A TowState built directly and started in demo mode, which must hold exactly one order.
        val vm = TowState(RuntimeEnvironment.getApplication()).apply { startDemo() }
        vm.accept(vm.orders.single())
        val board = vm.board.toString()
        // Advancing a copy that already says towing is refused, so the board must stay unchanged.
        vm.advance(JSONObject(vm.orders.single().toString()).put("stage", "towing"))
        assertEquals(board, vm.board.toString())
        // Each advance must move the order exactly one stage forward through towStages, starting
        // after the first stage.
        for (stage in towStages.drop(1)) {
            vm.advance(vm.orders.single())
            assertEquals(stage, vm.orders.single().getString("stage"))
        }
        // One more advance after the last stage completes the order, giving done with stage
        // delivered.
        vm.advance(vm.orders.single())
        assertEquals("done" to "delivered", vm.orders.single().let { it.getString("status") to it.getString("stage") })
    }

    @Test
    fun requestTurnsEachStatusIntoItsText() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // The stub answers each path of the form /status with that status code and a JSON detail
        // body.
        server.createContext("/") { x ->
            val body = """{"detail":"Телефон уже зарегистрирован"}""".toByteArray()
            x.sendResponseHeaders(x.requestURI.path.drop(1).toInt(), body.size.toLong())
            x.responseBody.use { it.write(body) }
        }
        server.start()
        val base = "http://127.0.0.1:${server.address.port}"
        // 422 takes its text from the body's detail; the other statuses listed here get fixed
        // texts whatever the body says, and 302 gets the generic text with its number.
        val texts = mapOf(401 to "Сессия истекла или неверный логин и пароль", 403 to "Недостаточно прав для действия",
            404 to "Заказ не найден или уже назначен другому курьеру", 409 to "Данные изменились. Обнови список заказов",
            429 to "Слишком много попыток входа. Попробуй позднее", 503 to "Сервер временно недоступен",
            422 to "Телефон уже зарегистрирован", 302 to "Ошибка сервера HTTP 302")
        try {
            for ((status, text) in texts) {
                val error = assertThrows(ServerApiException::class.java) { runBlocking { SharedApi.request(base, null, "/$status") } }
                assertEquals(text to status, error.message to error.httpStatus)
            }
        } finally {
            server.stop(0)
        }
        // After stop nothing listens on the port, so the request fails with the offline text and
        // httpStatus 0.
        val offline = assertThrows(ServerApiException::class.java) { runBlocking { SharedApi.request(base, null, "/200") } }
        assertEquals("Нет связи с сервером. Проверь адрес и интернет" to 0, offline.message to offline.httpStatus)
    }
}
