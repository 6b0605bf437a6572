/*
 * Draws the courier's main screen: a full-size map with two floating panels on top, a status bar
 * with the shift toggle at the top and a card area at the bottom whose content depends on online
 * state, the active order and the selected request. TowMapScreen reads everything from the shared
 * TowState (profile, board, active, chosen, selectedId, busy) and leaves map drawing to TowMap.
 * TowMap turns the board's position and the chosen request's pickup into a marker array for
 * GisMap. Shift changes and order completion go back to the caller through onShift and onComplete,
 * while refresh and clearing the selection act directly on the state.
 */
package ru.lorromex.courier

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONArray
import org.json.JSONObject
import ru.lorromex.ui.GisMap
import ru.lorromex.ui.RaisedButton
import ru.lorromex.ui.RaisedOutlinedButton

@Composable
fun TowMapScreen(vm: TowState, onShift: () -> Unit, onComplete: (JSONObject) -> Unit) {
    val profile = vm.profile
    val online = profile.optBoolean("online")
    val position = vm.board.optJSONObject("position")
    val active = vm.active
    val chosen = vm.chosen
    val pickup = chosen?.optJSONObject("pickup")
    // The collapse flag is keyed on vm.selectedId, so choosing another request resets it to
    // expanded. Because it is saveable, it survives configuration changes while the same id stays
    // selected.
    var collapsed by rememberSaveable(vm.selectedId) { mutableStateOf(false) }
    Box(Modifier.fillMaxSize().clipToBounds()) {
        TowMap(vm, position, pickup)
        Column(
            Modifier.align(Alignment.TopCenter).fillMaxWidth().padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Surface(shape = RoundedCornerShape(18.dp), color = TowPanel, shadowElevation = 8.dp) {
                Row(
                    Modifier.fillMaxWidth().padding(12.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column {
                        Text(
                            if (online) "Вы на линии" else "Вы не на линии",
                            fontWeight = FontWeight.Bold,
                        )
                        Text(
                            if (active != null) "Заказ №${active.optInt("id")}" else "Свободные и назначенные заявки",
                            color = TowMuted,
                            fontSize = 11.sp,
                        )
                    }
                    // The button is disabled while the state is busy. Online with an active order
                    // gives false, so the shift cannot be ended mid-order. Offline always passes
                    // the second condition.
                    RaisedButton(
                        onClick = onShift,
                        enabled = !vm.busy && (!online || active == null),
                    ) {
                        Text(if (online) "Завершить смену" else "Выйти на линию", fontSize = 11.sp)
                    }
                }
            }
        }
        Column(
            Modifier.align(Alignment.BottomCenter)
                .fillMaxWidth()
                .heightIn(max = 430.dp)
                .verticalScroll(rememberScrollState())
                .padding(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The toggle appears only when a request is chosen and the courier is online or has an
            // active order. When offline with no active order, the first branch below wins anyway,
            // so a toggle there would control nothing.
            if (chosen != null && (online || active != null)) {
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top,
                ) {
                    RaisedOutlinedButton(onClick = { collapsed = !collapsed }) {
                        Text(
                            if (collapsed) "Открыть заказ" else "Свернуть карточку",
                            fontSize = 11.sp,
                        )
                    }
                }
            }
            when {
                // Branches are tried in order. Offline with no active order always shows the
                // go-online prompt, even if a request is selected. A positive selectedId with no
                // resolved request shows the unavailable card. Otherwise a chosen request is shown
                // compact or full, and with nothing chosen the empty-list card appears.
                !online && active == null -> TowCard {
                    Text("Готовы к работе?", fontSize = 24.sp, fontWeight = FontWeight.Bold)
                    Text(
                        "Выйдите на линию, чтобы принимать свободные заявки и назначения диспетчера.",
                        color = TowMuted,
                    )
                    RaisedButton(
                        onClick = onShift,
                        enabled = !vm.busy,
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text("Выйти на линию") }
                }
                vm.selectedId > 0 && chosen == null -> TowCard {
                    Text("Эта заявка уже недоступна")
                    RaisedOutlinedButton(
                        onClick = { vm.selectedId = 0; vm.refresh() },
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text("Показать доступные") }
                }
                chosen != null && collapsed -> TowCard {
                    val id = chosen.optInt("id")
                    // An unknown or empty stage key gives null from the lookup, which is printed
                    // as an empty string after the separator.
                    val stage = towStageLabels[chosen.optString("stage")]
                    Text("Заказ №$id · ${stage ?: ""}")
                    Text(chosen.optString("origin"), maxLines = 2)
                    // A missing courier_kopecks field reads as 0 through optLong before towMoney
                    // formats it.
                    Text(towMoney(chosen.optLong("courier_kopecks")), fontSize = 24.sp, fontWeight = FontWeight.Bold)
                }
                chosen != null -> TowOrderCard(vm, chosen, onComplete, true)
                else -> TowCard {
                    Text("Свободных заявок пока нет", fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    Text("Новые заказы появятся здесь. Диспетчер также может назначить заявку лично вам.", color = TowMuted)
                    RaisedOutlinedButton(
                        onClick = vm::refresh,
                        enabled = !vm.busy,
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text("Обновить") }
                }
            }
        }
    }
}

@Composable
fun TowMap(vm: TowState, courier: JSONObject?, pickup: JSONObject?) {
    // Marker 1 is the courier, marker 2 the pickup point.
    val markers = JSONArray()
    courier?.let {
        markers.put(
            JSONObject(it.toString())
                .put("id", 1)
                .put("color", if (it.optBoolean("fresh")) "#f20d38" else "#8794a4")
        )
    }
    // Pickup is copied the same way, so the chosen request's own pickup object is never changed.
    pickup?.let { markers.put(JSONObject(it.toString()).put("id", 2).put("color", "#55df9d")) }
    // Requests without a body go out as GET, the rest as POST.
    val call = remember<suspend (String, JSONObject?) -> JSONObject>(vm) {
        { path, body ->
            TowApi.call(path, vm.session, if (body == null) "GET" else "POST", body)
        }
    }
    // remember keyed on vm hands GisMap the same callback across recompositions until the state
    // object itself changes. vm.session is read when the call runs, not when the lambda is
    // created.
    GisMap(markers, call, vm.demo, Modifier.fillMaxSize())
}
