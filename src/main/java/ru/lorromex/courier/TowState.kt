package ru.lorromex.courier

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.CancellationException

// Режим эвакуатора: общие константы, этапы заказа и демонстрационные данные.

/** Этапы доставки автомобиля по порядку. */
val towStages = listOf(
    "accepted", "enroute", "arrived", "loaded", "transporting", "at_destination", "delivered"
)

/** Подписи текущего состояния заказа. */
val towStageLabels = mapOf(
    "new" to "\u041e\u0436\u0438\u0434\u0430\u0435\u0442 \u043F\u0440\u0438\u0451\u043C\u0430",
    "accepted" to "\u0417\u0430\u043A\u0430\u0437 \u043F\u0440\u0438\u043D\u044F\u0442",
    "enroute" to "\u0415\u0434\u0443 \u043A \u043A\u043B\u0438\u0435\u043D\u0442\u0443",
    "arrived" to "\u041D\u0430 \u043C\u0435\u0441\u0442\u0435 \u043F\u043E\u0434\u0430\u0447\u0438",
    "loaded" to "\u0410\u0432\u0442\u043E\u043C\u043E\u0431\u0438\u043B\u044C \u043F\u043E\u0433\u0440\u0443\u0436\u0435\u043D",
    "transporting" to "\u0414\u043E\u0441\u0442\u0430\u0432\u043B\u044F\u044E \u0430\u0432\u0442\u043E\u043C\u043E\u0431\u0438\u043B\u044C",
    "at_destination" to "\u041D\u0430 \u043C\u0435\u0441\u0442\u0435 \u043F\u0435\u0440\u0435\u0434\u0430\u0447\u0438",
    "delivered" to "\u0410\u0432\u0442\u043E\u043C\u043E\u0431\u0438\u043B\u044C \u043F\u0435\u0440\u0435\u0434\u0430\u043D",
    "cancelled" to "\u0417\u0430\u043A\u0430\u0437 \u043E\u0442\u043C\u0435\u043D\u0451\u043D"
)

/** Подписи кнопки перехода к следующему этапу, по текущему этапу. */
val TowNextLabels = mapOf(
    "accepted" to "\u0415\u0434\u0443 \u043A \u043A\u043B\u0438\u0435\u043D\u0442\u0443",
    "enroute" to "\u042F \u043D\u0430 \u043C\u0435\u0441\u0442\u0435",
    "arrived" to "\u0410\u0432\u0442\u043E\u043C\u043E\u0431\u0438\u043B\u044C \u043F\u043E\u0433\u0440\u0443\u0436\u0435\u043D",
    "loaded" to "\u041D\u0430\u0447\u0430\u0442\u044C \u0434\u043E\u0441\u0442\u0430\u0432\u043A\u0443",
    "transporting" to "\u041D\u0430 \u043C\u0435\u0441\u0442\u0435 \u043F\u0435\u0440\u0435\u0434\u0430\u0447\u0438",
    "at_destination" to "\u041F\u0435\u0440\u0435\u0434\u0430\u043B \u0430\u0432\u0442\u043E\u043C\u043E\u0431\u0438\u043B\u044C"
)

/** Подпись кнопки перехода для текущего этапа; пустая, если следующего этапа нет. */
fun orderProgressAction(stage: String) = TowNextLabels[stage].orEmpty()

/** Адрес сервера эвакуатора. */
const val TOW_SERVER = "https://tow-server.example"

/** Объекты массива по ключу; пустой список, если массива нет. */
fun towRows(json: JSONObject, key: String): List<JSONObject> =
    json.optJSONArray(key)?.let { a -> (0 until a.length()).map { a.getJSONObject(it) } } ?: emptyList()

/** Демонстрационные данные для проверки интерфейса без сервера. */
fun towDemoBoard(): JSONObject = JSONObject()
    .put(
        "profile",
        JSONObject().put("name", "Александр").put("vehicle_name", "Газель Next")
            .put("plate", "А707АА70").put("capacity_kg", 3500).put("equipment", "platform")
            .put("online", false).put("version", 1)
    )
    .put(
        "position",
        JSONObject().put("latitude", 56.4905).put("longitude", 84.9743).put("fresh", true)
    )
    .put(
        "orders",
        JSONArray().put(
            JSONObject().put("id", 101).put("origin", "Томск, проспект Ленина, 10")
                .put("destination", "Томск, Фрунзе, 120").put("vehicle_name", "BMW 5 серии")
                .put("vehicle_plate", "А123АА70").put("description", "Не заводится. Колёса свободны, доступ к автомобилю есть.")
                .put("status", "new").put("stage", "new").put("courier_id", JSONObject.NULL)
                .put("courier_kopecks", 250000).put("version", 1)
                .put("pickup", JSONObject().put("latitude", 56.4805).put("longitude", 84.9453))
        )
    )

/*
 * A view model that holds the Compose state for a tow driver's account: the session, the board
 * JSON with profile and orders, earnings, and the open chat with its draft. Each public action
 * either edits the board locally in demo mode or goes through work, which checks busy, runs the
 * request on the IO dispatcher and turns exceptions into user-facing text. Login, register, demo
 * and logout change the epoch, and a finished job clears busy only while the epoch it started with
 * is still current. Server replies replace the profile or one order in a copied board, and reload
 * then fetches the board, earnings and open chat again.
 */
/** One logical account session with strictly sequenced request lifetime. */
class TowState(internal val app: Application) : AndroidViewModel(app) {
    /**
     * Null means signed out; only init, register, login, startDemo and logout assign it.
     */
    var session by mutableStateOf<SharedSession?>(null)
        internal set
    /**
     * Always replaced with a new object, because put on the existing JSONObject would not be a
     * state write and observers would not recompose.
     */
    var board by mutableStateOf(JSONObject())
        internal set
    var demo by mutableStateOf(false)
        internal set
    /**
     * While true, register, login, work and sendMessage return without doing anything, so only one
     * request runs at a time.
     */
    var busy by mutableStateOf(false)
        internal set
    var error by mutableStateOf<String?>(null)
    var notice by mutableStateOf<String?>(null)
    var selectedId by mutableIntStateOf(0)
    var tab by mutableIntStateOf(0)
    /**
     * Id of the order whose chat is open, and 0 when none is open; reload refetches messages only
     * when it is above 0.
     */
    var chatOrder by mutableIntStateOf(0)
        private set
    /**
     * Selects the customer thread instead of the service thread, both for the request path and for
     * the list key in the reply.
     */
    var customerChat by mutableStateOf(false)
        private set
    var messages by mutableStateOf<List<JSONObject>>(emptyList())
        private set
    var draft by mutableStateOf("")
    var earnings by mutableStateOf(SharedEarnings(0, 0, 0, 0))
        internal set
    /**
     * Holds the job from login or work; startDemo and logout cancel it.
     */
    private var task: Job? = null
    // Bumped on every account change so running work can tell it no longer owns the state.
    internal var epoch = 0
    /**
     * The idempotency key sent with draftBody; sendMessage creates a new key only when the trimmed
     * text differs from draftBody or no key is pending.
     */
    private var draftKey = ""
    private var draftBody = ""

    /**
     * Restores a saved account on creation; refresh is not skipped here because demo starts false.
     */
    init {
        TowSessionStore.load(app)?.let {
            session = identity(it)
            refresh()
        }
    }

    /**
     * Expects access_token and a user object with id, login, name and role; a missing key throws a
     * JSONException.
     */
    internal fun identity(auth: JSONObject): SharedSession {
        val user = auth.getJSONObject("user")
        return SharedSession(
            TOW_SERVER,
            auth.getString("access_token"),
            SharedIdentity(user.getInt("id"), user.getString("login"), user.getString("name"), user.getString("role"))
        )
    }

    /**
     * For example, id 7 with customerChat set gives "tow/orders/7/customer-messages".
     */
    private fun chatPath(id: Int) =
        "tow/orders/$id/" + if (customerChat) "customer-messages" else "messages"

    /**
     * Customer-thread replies list messages under "items", service-thread replies under
     * "messages".
     */
    private fun chatRows(data: JSONObject) =
        towRows(data, if (customerChat) "items" else "messages")

    val profile get() = board.optJSONObject("profile") ?: JSONObject()
    val orders get() = towRows(board, "orders")
    val active get() = orders.firstOrNull { it.optString("status") == "in_progress" }
    /**
     * Precedence: an explicit selection, which gives null if that id is not on the board; then the
     * in-progress order; then a new order assigned to this driver; then any new order.
     */
    val chosen get() = when {
        selectedId > 0 -> orders.firstOrNull { it.optInt("id") == selectedId }
        active != null -> active
        else -> orders.firstOrNull { it.optString("status") == "new" && it.optInt("courier_id") == session?.person?.id } ?: orders.firstOrNull { it.optString("status") == "new" }
    }

    /**
     * The epoch is raised before launching, so a job from the previous account cannot clear busy
     * while this registration runs.
     */
    fun register(payload: JSONObject, done: () -> Unit) {
        if (busy) return
        val started = ++epoch
        busy = true; error = null; notice = null
        viewModelScope.launch {
            try {
                val auth = withContext(Dispatchers.IO) { SharedApi.renew(SharedApi.registerTow(payload), "tow", "driver") }
                TowSessionStore.save(app, auth); demo = false; session = identity(auth)
                // The device is claimed with the token from the fresh auth and the identity parsed
                // just before, and the board is loaded here, since refresh skips while busy; done
                // runs only if every step succeeded.
                withContext(Dispatchers.IO) { SharedApi.claimTowDevice(SharedSession(TOW_SERVER, auth.getString("access_token"), session!!.person)) }
                withContext(Dispatchers.IO) { reload(session!!) }; done()
            } catch (e: Exception) {
                error = message(e)
            } finally {
                // Only the run that still owns the epoch clears busy; if the account changed
                // meanwhile, a newer action's flag is left alone.
                if (epoch == started) busy = false
            }
        }
    }

    fun login(login: String, password: String) {
        if (busy) return
        busy = true; error = null
        val started = ++epoch
        task = viewModelScope.launch {
            try {
                val auth = withContext(Dispatchers.IO) { SharedApi.login(login, password) }
                // A null result means rejected credentials, shown as a fixed message instead of
                // going through message.
                if (auth == null) {
                    error = "Неверный логин или пароль"
                } else {
                    TowSessionStore.save(app, auth)
                    demo = false
                    session = identity(auth)
                    refresh()
                }
            } catch (e: Exception) {
                error = message(e)
            } finally {
                if (epoch == started) busy = false
            }
        }
    }

    /**
     * Cancels the running job and raises the epoch so late finally blocks leave busy alone, stops
     * tracking and push, and then resets all UI state to a fake session whose token is "demo" and
     * whose id is 1.
     */
    fun startDemo() {
        task?.cancel()
        epoch++
        SharedLocationControl.stop(app)
        SharedPush.disable(app)
        session = SharedSession(
            TOW_SERVER,
            "demo",
            SharedIdentity(1, "demo", "Александр", "courier")
        )
        demo = true
        busy = false
        error = null
        notice = null
        selectedId = 0
        tab = 0
        chatOrder = 0
        draft = ""
        messages = emptyList()
        board = towDemoBoard()
        earnings = SharedEarnings(920_000, 600_000, 320_000, 4)
    }

    /**
     * The session and demo flag are captured before the reset so that the server logout can still
     * run after local state is gone; demo sessions never contact the server.
     */
    fun logout() {
        val previous = session
        val wasDemo = demo
        task?.cancel()
        epoch++
        TowSessionStore.clear(app)
        SharedLocationControl.stop(app)
        SharedPush.disable(app)
        session = null; board = JSONObject(); demo = false; busy = false
        selectedId = 0; chatOrder = 0; messages = emptyList(); draft = ""; draftKey = ""
        error = null; notice = null
        // Tries the tow logout first and falls back to the general one when it returns false;
        // runCatching swallows failures, so a local sign-out never waits for or fails on the
        // network.
        if (previous != null && !wasDemo) viewModelScope.launch { withContext(Dispatchers.IO) { runCatching { if (!SharedApi.logoutTow(previous)) SharedApi.logout(previous) } } }
    }

    /**
     * Only server and argument errors show their own message; any other exception becomes the
     * generic no-connection text.
     */
    internal fun message(e: Exception) = if (e is ServerApiException || e is IllegalArgumentException) e.message
    else "Нет связи. Проверьте интернет и повторите действие."

    /**
     * The session is read once at call time, and the block keeps using that value even if the
     * account changes while it runs.
     */
    private fun work(block: suspend (SharedSession) -> Unit) {
        val s = session ?: return
        if (busy) return
        val started = epoch
        busy = true; error = null
        task = viewModelScope.launch {
            work({ withContext(Dispatchers.IO) { block(it) } }, s, started)
        }
    }

    /**
     * Loads the board, then earnings, then the open chat; the first failure skips the remaining
     * steps and reaches the error through work.
     */
    internal suspend fun reload(s: SharedSession) {
        board = TowApi.call("tow/board", s)
        earnings = SharedApi.earnings(s)
        if (chatOrder > 0) messages = chatRows(TowApi.call(chatPath(chatOrder), s))
    }

    /**
     * In demo mode the board exists only locally, so nothing is fetched.
     */
    fun refresh() {
        if (!demo) work { reload(it) }
    }

    /**
     * Runs while the screen is started: refreshes the board at once, every 15 seconds and on each
     * order change signal, until the caller cancels it.
     */
    suspend fun towAppFlow() = coroutineScope {
        launch { SharedOrderUpdates.events.collect { refresh() } }
        while (true) {
            refresh()
            delay(15_000)
        }
    }

    /**
     * Puts the item first and keeps the other orders in their order; for example, board ids [5, 7,
     * 9] with item 7 become [7, 5, 9].
     */
    private fun updateOrder(item: JSONObject) {
        val next = JSONObject(board.toString())
        val rows = orders.filterNot { it.optInt("id") == item.getInt("id") }
        next.put("orders", JSONArray().put(item).apply { rows.forEach(::put) })
        board = next
    }

    fun saveProfile(name: String, plate: String, capacity: Int, equipment: String) {
        val payload = JSONObject()
            .put("vehicle_name", name.trim())
            .put("plate", plate.trim())
            .put("capacity_kg", capacity)
            .put("equipment", equipment)
            .put("expected_version", profile.optInt("version"))
        if (demo) {
            val next = JSONObject(board.toString())
            next.put(
                "profile",
                JSONObject(profile.toString())
                    .put("vehicle_name", name)
                    .put("plate", plate)
                    .put("capacity_kg", capacity)
                    .put("equipment", equipment)
            )
            board = next
            notice = "Демонстрация: профиль сохранён"
        } else work { val updated = TowApi.call("tow/profile", it, "POST", payload); board = JSONObject(board.toString()).put("profile", updated); notice = "Профиль сохранён" }
    }

    fun startShift() {
        if (demo) {
            board = JSONObject(board.toString())
                .put("profile", JSONObject(profile.toString()).put("online", true))
            return
        }
        // The epoch and location generation are captured at tap time, before the requests, so the
        // checks below compare against the account that started the shift.
        val owner = epoch
        val locationGeneration = SharedLocationControl.generation
        work {
            val updated = TowApi.call(
                "tow/availability",
                it,
                "POST",
                JSONObject().put("online", true).put("expected_version", profile.optInt("version"))
            )
            board = JSONObject(board.toString()).put("profile", updated)
            // If no location session can be opened, availability is set back offline using the
            // version returned by the online call, and the error is rethrown.
            val ticket = try {
                SharedApi.startLocationSession(it)
            } catch (e: Exception) {
                runCatching {
                    TowApi.call(
                        "tow/availability",
                        it,
                        "POST",
                        JSONObject().put("online", false).put("expected_version", updated.optInt("version"))
                    )
                }
                throw e
            }
            try {
                // If logout or demo happened during the requests, tracking is not started for the
                // old account; the exception goes to the rollback below.
                if (epoch != owner) throw CancellationException("Account changed")
                SharedLocationControl.start(app, ticket, locationGeneration)
            } catch (e: Exception) {
                // Rollback: closes the location session and sets availability offline, ignoring
                // failures, and then rethrows so work shows the error.
                runCatching { SharedApi.stopLocationSession(ticket.session) }
                runCatching {
                    TowApi.call(
                        "tow/availability",
                        it,
                        "POST",
                        JSONObject().put("online", false).put("expected_version", updated.optInt("version"))
                    )
                }
                throw e
            }
            // A push failure does not undo the shift; only the notice text changes.
            notice =
                try {
                    SharedPush.enable(app, it)
                    "Вы на линии"
                } catch (_: Exception) {
                    "Вы на линии. Уведомления не подключились — держите приложение открытым."
                }
            reload(it)
        }
    }

    fun stopShift() {
        // A driver cannot go offline with an order in progress; this check runs in demo mode too.
        if (active != null) {
            error = "Сначала завершите текущий заказ"
            return
        }
        if (demo) {
            board = JSONObject(board.toString())
                .put("profile", JSONObject(profile.toString()).put("online", false))
            return
        }
        // Tracking and push stop locally before the request, so they stay off even if the server
        // call fails.
        SharedLocationControl.stop(app)
        SharedPush.disable(app)
        work {
            TowApi.call(
                "tow/availability",
                it,
                "POST",
                JSONObject().put("online", false).put("expected_version", profile.optInt("version"))
            )
            reload(it)
            notice = "Вы не на линии"
        }
    }

    fun accept(item: JSONObject) {
        // Set before either branch, so chosen points to this order at once.
        selectedId = item.getInt("id")
        if (demo) {
            val updated = JSONObject(item.toString())
                .put("status", "in_progress")
                .put("courier_id", 1)
                .put("stage", "accepted")
                .put("version", item.optInt("version") + 1)
            updateOrder(updated)
            return
        }
        work {
            val next =
                TowApi.call(
                    "tow/orders/${item.getInt("id")}/accept",
                    it,
                    "POST"
                )
            updateOrder(next)
            reload(it)
            notice = "Заказ принят"
        }
    }

    fun advance(item: JSONObject) {
        val current = item.optString("stage")
        val index = towStages.indexOf(current)
        // Returns when the stage is unknown (index -1) or already the last one, so a stage only
        // ever moves one step forward.
        if (index !in 0 until towStages.lastIndex) return
        val next = towStages[index + 1]
        val id = item.getInt("id")
        if (demo) {
            val updated = JSONObject(item.toString())
                .put("stage", next)
                .put("status", if (next == "delivered") "done" else "in_progress")
                .put("version", item.optInt("version") + 1)
            updateOrder(updated)
            // Reaching delivered credits courier_kopecks to both the earned total and the balance
            // and counts one more completed order.
            if (next == "delivered") {
                earnings = earnings.copy(
                    earnedKopecks = earnings.earnedKopecks + item.optLong("courier_kopecks"),
                    balanceKopecks = earnings.balanceKopecks + item.optLong("courier_kopecks"),
                    completedOrders = earnings.completedOrders + 1
                )
                selectedId = 0
                notice = "Демонстрация: автомобиль передан"
            }
            return
        }
        work {
            val updated = TowApi.call(
                "tow/orders/$id/stage",
                it,
                "POST",
                JSONObject().put("stage", next).put("expected_version", item.optInt("version"))
            )
            updateOrder(updated)
            if (next == "delivered") {
                selectedId = 0
                notice = "Заказ завершён"
            }
            reload(it)
        }
    }

    fun openChat(id: Int, client: Boolean = false) {
        customerChat = client
        chatOrder = id
        // Messages and draft are cleared before loading, so the previous order's thread never
        // shows under the new one.
        messages = emptyList()
        draft = ""
        draftKey = ""
        if (demo) messages = listOf(
            JSONObject().put("id", 1).put("mine", false).put(
                "body",
                "Клиент ожидает у въезда. Все колёса свободны."
            )
        ) else work {
            messages = chatRows(TowApi.call(chatPath(id), it))
        }
    }

    fun closeChat() {
        chatOrder = 0
        messages = emptyList()
        draft = ""
        draftKey = ""
    }

    fun sendMessage() {
        val text = draft.trim()
        if (text.isBlank() || chatOrder == 0 || busy) return
        if (demo) {
            messages = messages + JSONObject().put("id", messages.size + 1).put("mine", true).put("body", text)
            draft = ""
            return
        }
        // The same text keeps its key, so a resend after a failure is not duplicated by the server.
        if (text != draftBody || draftKey.isEmpty()) {
            draftBody = text
            draftKey = UUID.randomUUID().toString()
        }
        // The chat id is captured, so a reply that arrives after the user closes or switches the
        // chat is not shown.
        val id = chatOrder
        val body = JSONObject().put("body", text).put("message_key", draftKey)
        work {
            val updated = TowApi.call(chatPath(id), it, "POST", body)
            // The draft is cleared only after a successful send to the same chat; after a failure
            // the text and key stay for a retry.
            if (chatOrder == id) {
                messages = chatRows(updated)
                draft = ""
                draftKey = ""
            }
        }
    }
}
