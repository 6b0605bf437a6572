/*
 * Builds the Compose interface of a tow-truck driver app around a shared TowState. A root screen
 * hosts the driver interface and three confirmation dialogs, and further screens cover login,
 * order cards, the job list, income, the vehicle profile and order chat. Every screen reads order
 * and profile data as raw JSONObject fields and sends actions back through TowState methods, which
 * also hold the busy, error, notice and draft values the screens show. Going online follows a
 * fixed order: the vehicle data must be filled, the driver gives consent, location must be on,
 * permissions are granted, and only then is startShift called.
 */
package ru.lorromex.courier

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Clear
import androidx.compose.material.icons.outlined.LocalShipping
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Locale
import org.json.JSONObject
import ru.lorromex.ui.AppUpdates
import ru.lorromex.ui.GeoRoute
import ru.lorromex.ui.PremiumIconButton
import ru.lorromex.ui.PremiumTextButton
import ru.lorromex.ui.RaisedButton
import ru.lorromex.ui.RaisedOutlinedButton

val TowBg = Color(0xFF080C12)
val TowPanel = Color(0xFF131D2B)
val TowMuted = Color(0xFF9AA7B8)
val TowRed = Color(0xFFF20D38)
/**
 * Turns kopecks into rubles by giving the Long a scale of two decimal places, then formats it as
 * Russian-locale currency with fraction digits only when needed. For example, 150050 becomes
 * 1500.5 rubles and 150000 shows no fraction. A new formatter is built on every call.
 */
fun towMoney(value: Long): String =
    NumberFormat.getCurrencyInstance(Locale("ru", "RU")).apply { minimumFractionDigits = 0; maximumFractionDigits = 2 }
        .format(BigDecimal.valueOf(value, 2))

/** The server call for an order's route panel: GET without a body, POST with one, on vm's session. */
fun orderRoute(vm: TowState): suspend (String, JSONObject?) -> JSONObject =
    { path, body -> TowApi.call(path, vm.session, if (body == null) "GET" else "POST", body) }

/**
 * Root screen for the driver. It lays out DriverInterface full screen, padded for system bars and
 * the keyboard, and owns the consent, completion and logout dialogs drawn above it. It also keeps
 * the server sync running while a real session is visible.
 */
@Composable
fun TowApp(vm: TowState) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // consent shows the geolocation dialog, completeConfirm holds the order waiting for completion
    // confirmation, and showLogoutConfirm shows the logout dialog. All three use plain remember,
    // so they reset when the activity is recreated.
    var consent by remember { mutableStateOf(false) }
    var completeConfirm by remember { mutableStateOf<JSONObject?>(null) }
    var showLogoutConfirm by remember { mutableStateOf(false) }
    // The result map is ignored and permitted() is checked again instead. A coarse-only grant, or
    // a denied notification permission on API 33+, therefore leads to the error text and not to a
    // shift.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { if (context.permitted()) vm.startShift() else vm.error = "Для работы на линии нужны разрешения геолокации и уведомлений." }
    // Keyed on session, demo and lifecycle, so the effect restarts when any of them changes.
    // repeatOnLifecycle runs towAppFlow only while the screen is at least STARTED: it cancels on
    // stop and starts again on return. Demo mode and a missing session skip it entirely.
    LaunchedEffect(vm.session, vm.demo, lifecycle) {
        if (vm.session != null && !vm.demo) lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) { vm.towAppFlow() }
    }
    Box(
        Modifier.fillMaxSize().background(TowBg).systemBarsPadding().imePadding(),
        contentAlignment = Alignment.TopStart
    ) {
        // The lambda decides what the driver interface's action does. In demo mode the shift
        // starts at once. If both vehicle_name and plate are non-blank, the consent dialog opens.
        // Otherwise the screen switches vm.tab to 3 with a notice to fill in the vehicle data.
        DriverInterface(vm, { completeConfirm = it }, { showLogoutConfirm = true }) {
            when {
                vm.demo -> vm.startShift()
                vm.profile.optString("vehicle_name").isNotBlank() && vm.profile.optString("plate").isNotBlank() ->
                    consent = true
                else -> { vm.tab = 3; vm.notice = "Сначала заполните данные эвакуатора" }
            }
        }
    }
    if (consent) AlertDialog(
        onDismissRequest = { consent = false },
        title = { Text("Геолокация заказа") },
        text = {
            Text(
                "Приложение использует координаты только во время вашей смены на линии. " +
                    "Передача точки выполняется с частотой до пятнадцати секунд и прекращается при выходе с линии, " +
                    "выходе из аккаунта или отзыве доступа к вакансии. Координаты не используются для рекламы " +
                    "и не продаются третьим лицам."
            )
        },
        confirmButton = {
            PremiumTextButton({
                // Closing the dialog first means it does not reappear when the driver returns from
                // settings or from the permission prompt.
                consent = false
                val locationManager = context.getSystemService(LocationManager::class.java)
                // From API 28 a single isLocationEnabled flag is used. Older versions count
                // location as on when either the GPS or the network provider is enabled.
                val enabled = if (Build.VERSION.SDK_INT >= 28) locationManager.isLocationEnabled
                    else locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                        locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                if (!enabled) {
                    // With location off the shift is not started. The driver is sent to system
                    // settings and must trigger the go-online action again afterwards.
                    vm.error = "Включите геолокацию в настройках телефона"
                    context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                } else if (context.permitted()) {
                    vm.startShift()
                } else permissionLauncher.launch(buildList {
                    add(Manifest.permission.ACCESS_FINE_LOCATION)
                    add(Manifest.permission.ACCESS_COARSE_LOCATION)
                    if (Build.VERSION.SDK_INT >= 33) add(Manifest.permission.POST_NOTIFICATIONS)
                }.toTypedArray())
            }) { Text("Продолжить") }
        },
        dismissButton = { PremiumTextButton({ consent = false }) { Text("Позже") } })
    // Copied into a local val because a delegated var cannot be smart-cast. The dialog and its
    // confirm action both use this non-null snapshot.
    val confirmation = completeConfirm
    if (confirmation != null) AlertDialog(
        onDismissRequest = { completeConfirm = null },
        title = { Text("Завершить заказ?") },
        text = { Text("Сумма заказа будет сразу начислена на баланс водителя.") },
        confirmButton = {
            PremiumTextButton({
                // The dialog is cleared before advance is called, so it closes even while the
                // request is still running.
                completeConfirm = null
                vm.advance(confirmation)
            }) { Text("Завершить") }
        },
        dismissButton = { PremiumTextButton({ completeConfirm = null }) { Text("Отмена") } })
    // The text changes when vm.active holds an order, telling the driver that the order stays
    // assigned after logout.
    if (showLogoutConfirm) AlertDialog(
        onDismissRequest = { showLogoutConfirm = false },
        title = { Text("Выйти из аккаунта?") },
        text = {
            Text(
                if (vm.active != null) {
                    "Заказ останется закреплён за вами. Передача координат и уведомления на этом телефоне остановятся."
                } else {
                    "Передача координат и уведомления на этом телефоне остановятся."
                }
            )
        },
        confirmButton = {
            PremiumTextButton({
                showLogoutConfirm = false
                vm.logout()
            }) { Text("Выйти") }
        },
        dismissButton = { PremiumTextButton({ showLogoutConfirm = false }) { Text("Отмена") } })
}
/**
 * Requires fine location, so coarse alone is not enough. Below API 33 notifications need no
 * runtime grant, so only location is checked there.
 */
private fun Context.permitted(): Boolean =
    checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
        (Build.VERSION.SDK_INT < 33 || checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)
/**
 * Dismissable banner with a dark red background for errors and dark green otherwise. The icon
 * button calls clear, which is what removes the message.
 */
@Composable private fun TowMessage(text: String, error: Boolean, clear: () -> Unit) =
    Row(Modifier.fillMaxWidth().background(if (error) Color(0xFF391823) else Color(0xFF15332C)).padding(start = 16.dp), verticalAlignment = Alignment.CenterVertically) { Text(text, Modifier.weight(1f), fontSize = 12.sp) ; PremiumIconButton(clear) { Icon(Icons.Outlined.Clear, null) } }
/**
 * Shared rounded panel in TowPanel colour with 18dp inner padding and children spaced 10dp apart.
 */
@Composable fun TowCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) = Surface(modifier.fillMaxWidth(), shape = RoundedCornerShape(22.dp), color = TowPanel) { Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp), content = content) }
/**
 * Scrolling page scaffold: title, then the subtitle only when it is not blank, then the content,
 * then a 16dp spacer so the last item does not sit flush with the bottom.
 */
@Composable fun TowPage(title: String, subtitle: String = "", content: @Composable ColumnScope.() -> Unit) =
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).imePadding().padding(20.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) { Text(title, fontSize = 28.sp, fontWeight = FontWeight.Bold) ; if (subtitle.isNotBlank()) Text(subtitle, color = TowMuted) ; content() ; Spacer(Modifier.height(16.dp)) }
/**
 * Login form with a registration sub-screen. registration uses rememberSaveable, so the sub-screen
 * survives recreation, and back returns to the form. Because of the early return, none of the
 * login field state below is composed while registration is shown.
 */
@Composable
private fun TowLogin(vm: TowState, modifier: Modifier) {
    var registration by rememberSaveable { mutableStateOf(false) }
    if (registration) {
        BackHandler { registration = false }
        TowRegistration(vm, { registration = false }, modifier)
        return
    }
    // login is saveable but password is only remembered, so the password is never written to saved
    // instance state and is empty after recreation.
    var login by rememberSaveable { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var visible by remember { mutableStateOf(false) }
    // Login input is capped at 64 characters and the password at 256. Sign-in clears the password
    // right after calling vm.login. It is enabled only when not busy, with a non-blank login and a
    // non-empty password, so a password made of spaces is accepted. The demo button starts without
    // a server.
    Column(modifier.fillMaxWidth().verticalScroll(rememberScrollState()).imePadding().padding(24.dp), verticalArrangement = Arrangement.spacedBy(18.dp)) { Spacer(Modifier.height(24.dp)); Icon(Icons.Outlined.LocalShipping, null, tint = TowRed, modifier = Modifier.size(64.dp)); Text("Заказы рядом.\nВсё под контролем.", fontSize = 30.sp, fontWeight = FontWeight.Bold); Text("Логин и пароль выдаёт диспетчер. Нужен аккаунт направления «Эвакуация».", color = TowMuted); OutlinedTextField(login, { login = it.take(64) }, Modifier.fillMaxWidth(), label = { Text("Логин") }, singleLine = true); OutlinedTextField(password, { password = it.take(256) }, Modifier.fillMaxWidth(), label = { Text("Пароль") }, trailingIcon = { PremiumIconButton( { visible = !visible }) { Icon(if (visible) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility, null) } }, visualTransformation = if (visible) VisualTransformation.None else PasswordVisualTransformation(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password), singleLine = true); RaisedButton( { vm.login(login, password); password = "" }, Modifier.fillMaxWidth(), !vm.busy && login.isNotBlank() && password.isNotEmpty()) { Text("Войти") } ; RaisedOutlinedButton( { registration = true }, Modifier.fillMaxWidth(), !vm.busy) { Text("Новый экипаж") }; RaisedOutlinedButton(vm::startDemo, Modifier.fillMaxWidth(), !vm.busy) { Text("Открыть демо без сервера") } }
}
/**
 * Draws an order either in full or in compact form. getInt("id") throws if id is missing, unlike
 * the opt reads, which fall back to defaults.
 */
@Composable fun TowOrderCard(vm: TowState, item: JSONObject, onComplete: (JSONObject) -> Unit, compact: Boolean = false) {
    val context = LocalContext.current
    val status = item.optString("status"); val stage = item.optString("stage"); val id = item.getInt("id")
    TowCard {
        // Header text: a new order reads as free when courier_id is null and as assigned
        // otherwise. Any other status shows the label for its stage, or nothing when that stage
        // has no label.
        Text(
            "ЭВАКУАЦИЯ №$id · ${if (status == "new") if (item.isNull("courier_id")) "СВОБОДНАЯ" else "НАЗНАЧЕНА ВАМ" else towStageLabels[stage].orEmpty()}",
            color = Color(0xFFFF8CAA),
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
        Text(item.optString("vehicle_name", "Автомобиль"), fontSize = 22.sp, fontWeight = FontWeight.Bold)
        if (!compact && item.optString("vehicle_plate").isNotBlank()) Text(item.optString("vehicle_plate"), color = TowMuted)
        // In compact mode an in-progress order shows only the leg being driven: pickup while the
        // stage is before "loaded", delivery from "loaded" on. An unknown stage gives index -1 and
        // counts as before loading. Full cards and new orders show both legs.
        if (!compact || status == "new" || towStages.indexOf(stage) < towStages.indexOf("loaded")) Text("Подача · ${item.optString("origin")}", maxLines = if (compact) 2 else Int.MAX_VALUE)
        if (!compact || status == "new" || towStages.indexOf(stage) >= towStages.indexOf("loaded")) {
            Text("Доставка · ${item.optString("destination")}", color = TowMuted, maxLines = if (compact) 2 else Int.MAX_VALUE)
        }
        // The description appears on full cards and on compact new orders, limited to three lines
        // when compact.
        if ((!compact || status == "new") && item.optString("description").isNotBlank()) Text(item.optString("description"), color = TowMuted, fontSize = 13.sp, maxLines = if (compact) 3 else Int.MAX_VALUE)
        if (compact) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text("Ваш доход", color = TowMuted, fontSize = 12.sp)
                Text(towMoney(item.optLong("courier_kopecks")), fontSize = 24.sp, fontWeight = FontWeight.Bold)
            }
        } else {
            Text("Ваш доход", color = TowMuted, fontSize = 12.sp); Text(towMoney(item.optLong("courier_kopecks")), fontSize = 30.sp, fontWeight = FontWeight.Bold)
        }
        // Accepting needs the driver online with no active order, so this button never lets a
        // second order be taken while one is active.
        if (status == "new") RaisedButton({ vm.accept(item) }, Modifier.fillMaxWidth(), !vm.busy && vm.profile.optBoolean("online") && vm.active == null) { Text("Взять в работу") }
        if (status == "in_progress") {
            val index = towStages.indexOf(stage)
            if (!compact) {
                // Progress is (index+1)/size, with index+1 raised to at least 1. For instance,
                // with five stages the third gives 0.6, and an unknown stage (index -1) still
                // gives 1/5.
                LinearProgressIndicator(
                    { (index + 1).coerceAtLeast(1).toFloat() / towStages.size },
                    Modifier.fillMaxWidth(),
                    color = TowRed
                )
                Text(towStageLabels[stage].orEmpty(), fontWeight = FontWeight.Bold)
            }
            // At "at_destination" the button hands the order to onComplete so the caller can
            // confirm before finishing. Every other stage calls advance directly.
            RaisedButton(
                if (stage == "at_destination") ({ onComplete(item) }) else ({ vm.advance(item) }),
                Modifier.fillMaxWidth(),
                !vm.busy
            ) { Text(orderProgressAction(stage)) }
            // The route target is the origin before loading and the destination from "loaded" on.
            // No route is drawn in demo mode.
            if (!vm.demo) GeoRoute(item.optString("origin"), if (index >= towStages.indexOf("loaded")) item.optString("destination") else item.optString("origin"), orderRoute(vm))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Both checks are needed because Android's optString returns the text "null" for a
                // JSON null.
                if (!item.isNull("phone") && item.optString("phone").isNotBlank()) RaisedOutlinedButton({
                    // ACTION_DIAL opens the dialer with the number filled in and needs no call
                    // permission. Any exception, such as no app handling the intent, becomes a
                    // short toast.
                    try { context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${item.getString("phone")}"))) } catch (_: Exception) { Toast.makeText(context, "Не удалось открыть телефон", Toast.LENGTH_SHORT).show() }
                }, Modifier.weight(1f)) { Text("Позвонить") }
            }
        }
        // Dispatcher chat is offered once any courier is assigned. Customer chat appears only when
        // the order sets customer_chat_available.
        if (!item.isNull("courier_id")) RaisedOutlinedButton({ vm.openChat(id) }, Modifier.fillMaxWidth(), !vm.busy) { Text("Чат с диспетчером") }
        if (item.optBoolean("customer_chat_available")) RaisedOutlinedButton({ vm.openChat(id, true) }, Modifier.fillMaxWidth(), !vm.busy) { Text("Чат с клиентом") }
    }
}
@Composable private fun TowJobs(vm: TowState, onComplete: (JSONObject) -> Unit) {
    // Saveable, so the selected filter survives recreation.
    var history by rememberSaveable { mutableStateOf(false) }
    TowPage("Мои заказы", "Свободные заявки и назначения диспетчера") {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            FilterChip(!history, { history = false }, label = { Text("В работе") })
            FilterChip(history, { history = true }, label = { Text("История") }) }
        // History shows done and cancelled orders. The active view shows new and in-progress
        // orders, but only while online unless courier_id is set. An offline driver therefore
        // still sees assigned orders but no free ones.
        val visible = vm.orders.filter { if (history) it.optString("status") in listOf("done", "cancelled") else it.optString("status") in listOf("new", "in_progress") && (vm.profile.optBoolean("online") || !it.isNull("courier_id")) }
        if (visible.isEmpty()) Text(if (history) "Завершённые поездки появятся здесь" else "Выйдите на линию на вкладке карты, чтобы увидеть свободные заявки", color = TowMuted)
        visible.forEach { TowOrderCard(vm, it, onComplete) } }
}
/**
 * Shows the available, pending and paid kopeck balances from the profile; a missing field shows as
 * zero.
 */
@Composable private fun TowIncome(vm: TowState) =
    TowPage("Мой доход", "Общий баланс аккаунта водителя") {
        TowCard {
            Text("К выплате", color = TowMuted)
            Text(towMoney(vm.profile.optLong("available_kopecks")), fontSize = 34.sp, fontWeight = FontWeight.Bold)
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                Column(Modifier.weight(1f)) { Text("В обработке", color = TowMuted, fontSize = 12.sp); Text(towMoney(vm.profile.optLong("pending_kopecks")), fontWeight = FontWeight.Bold) }
                Column(Modifier.weight(1f)) { Text("Выплачено", color = TowMuted, fontSize = 12.sp); Text(towMoney(vm.profile.optLong("paid_kopecks")), fontWeight = FontWeight.Bold) }
            }             }
        Text("Начисления появляются после завершения заказов. Выплаты отмечает диспетчер в общей админке.", color = TowMuted) }
/**
 * Vehicle profile editor, plus the location and push cards, an update check and the logout button.
 */
@Composable private fun TowProfileScreen(vm: TowState, onLogout: () -> Unit) {
    val context = LocalContext.current
    val source = vm.profile
    // Each field's saved state is keyed by the profile "version". When a new version arrives, the
    // fields reset to the server values; otherwise unsaved edits survive recomposition and
    // recreation. Defaults are 3500 kg and "platform".
    var name by rememberSaveable(source.optInt("version")) { mutableStateOf(source.optString("vehicle_name")) }
    var plate by rememberSaveable(source.optInt("version")) { mutableStateOf(source.optString("plate")) }
    var capacity by rememberSaveable(source.optInt("version")) { mutableStateOf(source.optInt("capacity_kg", 3500).toString()) }
    var equipment by rememberSaveable(source.optInt("version")) { mutableStateOf(source.optString("equipment", "platform")) }
    TowPage("Профиль водителя", source.optString("name")) {
        RaisedOutlinedButton({ AppUpdates.settings(context) }, Modifier.fillMaxWidth()) { Text("Проверить обновление") }
        TowCard {
            OutlinedTextField(name, { name = it.take(120) }, Modifier.fillMaxWidth(), label = { Text("Марка и модель") }, singleLine = true)
            OutlinedTextField(plate, { plate = it.take(32) }, Modifier.fillMaxWidth(), label = { Text("Госномер") }, singleLine = true)
            // Only digits are kept, at most five, so capacity ranges from 0 to 99999.
            OutlinedTextField(capacity, { capacity = it.filter(Char::isDigit).take(5) }, Modifier.fillMaxWidth(), label = { Text("Грузоподъёмность, кг") }, singleLine = true)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                FilterChip(equipment == "platform", { equipment = "platform" }, { Text("Платформа") })
                FilterChip(equipment == "manipulator", { equipment = "manipulator" }, { Text("Манипулятор") })
            }
            // The name is trimmed and the plate is trimmed and upper-cased; an empty capacity is
            // sent as 0. Saving needs a non-blank name and plate, the same two fields the
            // go-online check requires.
            RaisedButton(
                { vm.saveProfile(name.trim(), plate.trim().uppercase(), capacity.toIntOrNull() ?: 0, equipment) },
                Modifier.fillMaxWidth(),
                !vm.busy && name.isNotBlank() && plate.isNotBlank()
            ) { Text("Сохранить профиль") }
        }
        // The location and push cards appear only with a real session outside demo mode.
        if (!vm.demo) vm.session?.let {
            SharedLocationCard(it)
            SharedPushCard(it) }
        Text("Характеристики эвакуатора указывает водитель. Перед приёмом заказа оцените возможность безопасной погрузки.", color = TowMuted, fontSize = 12.sp)
        Text("ПОЕДЕТ · Эвакуатор 0.4.0", color = TowMuted, fontSize = 12.sp)
        RaisedOutlinedButton(onLogout, Modifier.fillMaxWidth()) { Text("Выйти из аккаунта") }
    }
}
/**
 * Chat for vm.chatOrder. order is null when that id is not in vm.orders. In that case the channel
 * switch is hidden, and the input gives way to the finished note because a null status is not in
 * the open list.
 */
@Composable private fun TowChat(vm: TowState) {
    val order = vm.orders.firstOrNull { it.optInt("id") == vm.chatOrder }
    TowPage(if (vm.customerChat) "Чат с клиентом" else "Чат с диспетчером", "Эвакуация №${vm.chatOrder}") {
        PremiumTextButton(vm::closeChat) {
            Icon(Icons.Outlined.ArrowBack, null); Text("Назад")
        }
        if (order?.optBoolean("customer_chat_available") == true) Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            // Both switch buttons reopen the same order and differ only in the customer flag
            // passed to openChat.
            RaisedOutlinedButton({ vm.openChat(vm.chatOrder, false) }, enabled = !vm.busy) { Text("Диспетчер") }
            RaisedOutlinedButton({ vm.openChat(vm.chatOrder, true) }, enabled = !vm.busy) { Text("Клиент") }
        }
        if (vm.messages.isEmpty()) Text("Сообщений пока нет", color = TowMuted)
        vm.messages.forEach { message ->
            TowCard {
                // The author label depends on the message's mine flag and the open channel, and the
                // colour on the mine flag alone.
                Text(
                    if (message.optBoolean("mine")) "Вы" else if (vm.customerChat) "Клиент" else "Диспетчер",
                    color = if (message.optBoolean("mine")) Color(0xFFFF4A2A) else Color(0xFFD8A95B),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(message.optString("body"))
                // created_at is shown as the raw string received.
                Text(message.optString("created_at"), color = TowMuted, fontSize = 11.sp)
                        } }
        // Writing is allowed only while the status is new or in_progress. The draft is capped at
        // 2000 characters, and sending needs a non-blank draft and a non-busy state.
        if (order?.optString("status") in listOf("new", "in_progress")) {
            OutlinedTextField(
                vm.draft,
                { vm.draft = it.take(2000) },
                Modifier.fillMaxWidth(),
                label = { Text("Сообщение") },
                singleLine = false,
                maxLines = 5,
                minLines = 2
            )
            RaisedButton({ vm.sendMessage() }, Modifier.fillMaxWidth(), !vm.busy && vm.draft.isNotBlank()) { Text("Отправить") }
        } else Text("Заказ завершён. Чат доступен для просмотра.", color = TowMuted)
                }
            }
