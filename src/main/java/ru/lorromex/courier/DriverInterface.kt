/*
 * Shows the driver screen as a web page inside a DriverView, sends it a JSON snapshot of TowState,
 * and routes the actions the page posts back to TowState methods. Each recomposition rebuilds the
 * payload and pushes it through AndroidView's update. The page replies with action objects that
 * onBridge handles. Some actions change local remembered state: the map rectangle, the native
 * panel name, the route order and two counters. That state changes the next payload or places
 * native Compose content, either a TowMap over the page or a dialog.
 */
package ru.lorromex.courier

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import org.json.JSONArray
import org.json.JSONObject
import ru.lorromex.ui.AppUpdates
import ru.lorromex.ui.GeoRoute
import ru.lorromex.ui.UpdateActivity

private const val driverDocument = "https://appassets.androidplatform.net/driver/index.html"
private const val driverOrigin = "https://appassets.androidplatform.net"
/**
 * Both "register" and "save" accept only these equipment values, and any other value makes the
 * action do nothing.
 */
private val supportedEquipment = setOf("slide", "platform", "crane", "partial")

/**
 * startShift is called only for the "startshift" action, and only when the driver is signed in,
 * not busy and the profile is not online. onComplete gets the order whose last step "advance"
 * asks for, and onLogout the "logout" action, so that the caller confirms them first.
 */
@Composable
fun DriverInterface(state: TowState, onComplete: (JSONObject) -> Unit, onLogout: () -> Unit, startShift: () -> Unit) {
    val context = LocalContext.current
    // Set by the AndroidView factory so that the back handler can call back() on the live view.
    val webRef = remember { mutableStateOf<DriverView?>(null) }
    // The rectangle, in dp, that the page reserves for the native map via "mapRect". Logout resets
    // it to MapPosition().
    val nativeRect = remember { mutableStateOf(MapPosition()) }
    // An empty string means no dialog. "route" or "services" chooses what the native dialog shows.
    val nativePanel = remember { mutableStateOf("") }
    // The id of the order whose route the dialog shows. It is set only by the "route" action.
    val routeOrder = remember { mutableIntStateOf(0) }
    // Incremented by the lambda passed to state.register and sent as "registered", so the page can
    // tell that a new attempt came back, for example when the value goes from 0 to 1.
    var registered by remember { mutableIntStateOf(0) }
    // Incremented after each flag change. The state write forces a recomposition, so the payload
    // rereads both preference flags.
    val updateRevision = remember { mutableIntStateOf(0) }
    // The "wifi" flag defaults to true when it has never been written.
    val updatePrefs = remember { context.getSharedPreferences("app-updates-v1", Context.MODE_PRIVATE) }
    // Rebuilt as a string on every recomposition and pushed whole to the page by AndroidView's
    // update.
    val payload = JSONObject().apply {
        put("signed", state.session != null)
        put("demo", state.demo)
        put("busy", state.busy)
        put("name", state.session?.person?.name.orEmpty())
        put("profile", state.profile)
        put("orders", JSONArray(state.orders))
        // Sends 0 when no order is chosen.
        put("chosen", state.chosen?.optInt("id") ?: 0)
        put("position", state.board.optJSONObject("position"))
        put("chatOrder", state.chatOrder)
        put("customerChat", state.customerChat)
        put("messages", JSONArray(state.messages))
        put("earned", state.earnings.earnedKopecks)
        put("paid", state.earnings.paidKopecks)
        put("balance", state.earnings.balanceKopecks)
        put("completed", state.earnings.completedOrders)
        put("error", state.error.orEmpty())
        put("notice", state.notice.orEmpty())
        // Sends the counter value, not a status code.
        put("registered", registered)
        put("automatic", AppUpdates.enabled(context))
        put("wifi", updatePrefs.getBoolean("wifi", true))
        put("prefRevision", updateRevision.intValue)
    }.toString()

    // Handles actions posted by the web page; most of them require a signed-in session.
    val onBridge: (JSONObject) -> Unit = remember(state, context, onComplete, onLogout, startShift, updatePrefs) { { data: JSONObject ->
        val action = data.optString("action")
        // The fallback -1 stops a message without an id from matching orders that lack an id,
        // because optInt gives those orders 0.
        val order = state.orders.firstOrNull { it.optInt("id") == data.optInt("id", -1) }
        when (action) {
            "dismiss" -> {
                state.error = null
                state.notice = null
            }
            "mapRect" -> {
                // Each value is clamped to 0..4096, so a width of 5000 becomes 4096 and a negative
                // x becomes 0. The map appears only when both w and h are above 0.
                nativeRect.value = MapPosition(
                    data.optDouble("x", 0.0).toFloat().coerceIn(0f, 4096f),
                    data.optDouble("y", 0.0).toFloat().coerceIn(0f, 4096f),
                    data.optDouble("w", 0.0).toFloat().coerceIn(0f, 4096f),
                    data.optDouble("h", 0.0).toFloat().coerceIn(0f, 4096f)
                )
            }
            "background" -> (context as? Activity)?.moveTaskToBack(true)
            "register" -> if (state.session == null && !state.busy && data.optString("vehicle_name").trim().length in 2..120 && data.optString("plate").trim().length in 3..20 && data.optInt("capacity_kg") in 500..50000 && data.optString("equipment") in supportedEquipment && data.optString("name").trim().length in 2..120 && data.optString("phone").count(Char::isDigit) == 11 && data.optString("password").trim().length in 12..256) {
                // Runs only after every field check on the line above passes, including exactly 11
                // digits in the phone and a password of 12 to 256 trimmed characters.
                state.register(
                    JSONObject().apply {
                        // Only these keys are copied. Values go through as the page sent them, and
                        // request_key is not checked.
                        listOf("request_key", "name", "phone", "password", "vehicle_name", "plate", "capacity_kg", "equipment").forEach {
                            put(it, data.opt(it))
                        }
                    }
                ) { registered++ }
            }
            "login" -> if (state.session == null && !state.busy) {
                // Like register and demo, this is ignored while a session exists or a request is
                // busy.
                state.login(data.optString("login"), data.optString("password"))
            }
            "demo" -> if (state.session == null && !state.busy) state.startDemo()
            "startshift" -> if (state.session != null && !state.busy && !state.profile.optBoolean("online")) startShift()
            "accept" -> if (state.session != null && !state.busy && state.active == null && state.profile.optBoolean("online") && order != null && order.optString("status") == "new") state.accept(order)
            "advance" -> if (state.session != null && !state.busy && order != null && state.active?.optInt("id") == order.optInt("id") && order.optString("stage") == data.optString("stage")) if (order.optString("stage") == "at_destination") onComplete(order) else state.advance(order)
            "logout" -> if (state.session != null) onLogout()
            "system" -> if (state.session != null) context.startActivity(Intent(context, UpdateActivity::class.java))
            "openChat" -> if (state.session != null && !state.busy && order != null && if (data.optBoolean("client")) order.optBoolean("customer_chat_available") else !order.isNull("courier_id")) state.openChat(order.getInt("id"), data.optBoolean("client"))
            "closeChat" -> if (state.session != null) state.closeChat()
            "updateFlag" -> if (state.session != null) {
                // Flag 0 is "automatic" and flag 1 is "wifi". Any other index is ignored.
                val index = data.optInt("flag")
                if (index in 0..1) {
                    updatePrefs.edit().putBoolean(if (index == 0) "automatic" else "wifi", data.optBoolean("value")).apply()
                    // setup runs after the preference is written. The revision bump then makes the
                    // next payload report the stored values.
                    AppUpdates.setup(context)
                    updateRevision.intValue += 1
                }
            }
            "save" -> {
                // The checks use the trimmed values, but saveProfile receives the strings exactly
                // as sent.
                val vehicle = data.optString("vehicle_name").trim()
                val plate = data.optString("plate").trim()
                val capacity = data.optInt("capacity_kg")
                // Saving is refused while an order is active.
                if (state.session != null && !state.busy && state.active == null && vehicle.length in 2..120 && plate.length in 3..20 && capacity in 500..50000 && data.optString("equipment") in supportedEquipment) state.saveProfile(data.getString("vehicle_name"), data.getString("plate"), capacity, data.getString("equipment"))
            }
            "send" -> if (state.session != null && !state.busy && state.chatOrder > 0 && state.orders.any { it.optInt("id") == state.chatOrder && it.optString("status") in setOf("in_progress", "new") }) { state.draft = data.optString("text").take(2000); state.sendMessage() }
            "phone" -> if (state.session != null && order != null && order.optString("status") == "in_progress" && !order.isNull("phone")) try {
                // The number goes through Uri.fromParts. Any failure to start the dialer becomes a
                // visible error instead of a crash.
                context.startActivity(Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", order.getString("phone"), null)))
            } catch (_: Throwable) { state.error = "Не удалось открыть телефон" }
            "route" -> if (state.session != null && order != null && order.optString("status") == "in_progress") { routeOrder.intValue = order.getInt("id"); nativePanel.value = "route" }
            "checkUpdate" -> if (state.session != null) AppUpdates.check(context)
            "services" -> if (state.session != null) nativePanel.value = "services"
            "refresh" -> if (state.session != null) state.refresh()
            "stopshift" -> if (!state.busy && state.session != null && state.active == null) state.stopShift()
        }
    } }
    // The factory runs only once, so the view's callback reads this holder to always reach the
    // latest onBridge, which is rebuilt whenever state, context, the callbacks or updatePrefs change.
    val currentBridge = rememberUpdatedState(onBridge)
    // Signing out clears the panel and map rectangle, so neither the dialog nor the map overlay
    // carries over to the next session.
    LaunchedEffect(state.session == null) { if (state.session == null) { nativePanel.value = ""; nativeRect.value = MapPosition() } }
    // Back goes to the page only while no native dialog is open. An open dialog handles back
    // itself.
    BackHandler(enabled = nativePanel.value.isEmpty()) { webRef.value?.back() }

    Box(Modifier.fillMaxSize()) {
        // The factory creates the view once, update pushes every new payload into it, and
        // onRelease hands it to DriverView.release when it leaves composition.
        AndroidView(
            factory = { DriverView(it) { data -> currentBridge.value(data) }.also { webRef.value = it } }, modifier = Modifier.fillMaxSize(),
            onRelease = DriverView::release,
            update = { it.display(payload) }
        )
        val rect = nativeRect.value
        // The page's coordinates are used directly as dp offsets, so the map lines up with the
        // page's reserved box. The map is never shown in demo mode.
        if (state.session != null && !state.demo && rect.w > 0f && rect.h > 0f) Box(Modifier.offset(rect.x.dp, rect.y.dp).size(rect.w.dp, rect.h.dp)) {
            TowMap(state, state.board.optJSONObject("position"), state.chosen?.optJSONObject("pickup"))
        }
    }
    // Dismissing the dialog clears the panel name, which also turns the web back handler on again.
    if (nativePanel.value.isNotEmpty() && state.session != null) Dialog({ nativePanel.value = "" }) {
        Surface(shape = RoundedCornerShape(14.dp), color = TowPanel) {
            Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(14.dp)) {
                // Any panel name other than "services" shows the route view.
                if (nativePanel.value == "services") {
                    // Shows the location and push cards for the current session.
                    state.session?.let {
                        SharedLocationCard(it)
                        SharedPushCard(it)
                    }
                } else {
                    // If the route order is no longer in state.orders, the dialog shows only the
                    // close button.
                    state.orders.firstOrNull { it.optInt("id") == routeOrder.intValue }?.let {
                        // True once the order's stage is at or after "loaded" in towStages. At an
                        // earlier stage, both arguments are the origin.
                        val toDelivery = towStages.indexOf(it.optString("stage")) >= towStages.indexOf("loaded")
                        // The request lambda sends GET when the body is null and POST otherwise,
                        // always with the current session.
                        GeoRoute(it.optString("origin"), it.optString(if (toDelivery) "destination" else "origin"), { path, body -> TowApi.call(path, state.session, if (body == null) "GET" else "POST", body) })
                    }
                }
                // Closing clears the panel name, which removes the dialog.
                TextButton({ nativePanel.value = "" }) { Text("Закрыть") }
            }
        }
    }
}
