/*
 * Collects a tow driver's registration form in Compose state, checks it locally and sends it as
 * one JSON object through vm.register. Editing any sent field replaces requestKey, so resending an
 * unchanged form reuses its key while a changed form gets a new one. Every input and both buttons
 * are disabled while vm.busy is true. The callback passed to register clears the passwords and
 * calls back.
 */
package ru.lorromex.courier

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.UUID
import org.json.JSONObject
import ru.lorromex.ui.RaisedButton
import ru.lorromex.ui.RaisedOutlinedButton

@Composable
fun TowRegistration(vm: TowState, back: () -> Unit, modifier: Modifier = Modifier) {
    // Phone starts as "+7". The later check counts only digits, so this prefix supplies the first
    // of the eleven required digits.
    var phone by rememberSaveable { mutableStateOf("+7") }
    var name by rememberSaveable { mutableStateOf("") }
    // Password and confirm use remember, not rememberSaveable, so they are not kept in saved state
    // and come back empty when the screen is recreated.
    var password by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf("") }
    var vehicle by rememberSaveable { mutableStateOf("") }
    var plate by rememberSaveable { mutableStateOf("") }
    // Capacity is kept as a digit string. The default of 3500 is inside the accepted 500..50000
    // range.
    var capacity by rememberSaveable { mutableStateOf("3500") }
    var equipment by rememberSaveable { mutableStateOf("platform") }
    // Regenerated whenever a submitted field is edited
    var requestKey by rememberSaveable { mutableStateOf(UUID.randomUUID().toString()) }
    Column(modifier.fillMaxWidth().verticalScroll(rememberScrollState()).imePadding().padding(24.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Text("Стать водителем", fontSize = 28.sp)
        Text("После регистрации администратор проверит заявку. До одобрения заказы недоступны.", color = TowMuted)
        OutlinedTextField(name, { name = it.take(120); requestKey = UUID.randomUUID().toString() }, Modifier.fillMaxWidth(), enabled = !vm.busy, label = { Text("Имя и фамилия") }, singleLine = true)
        OutlinedTextField(phone, { phone = it.take(24); requestKey = UUID.randomUUID().toString() }, Modifier.fillMaxWidth(), enabled = !vm.busy, label = { Text("Телефон") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone), singleLine = true)
        OutlinedTextField(password, { password = it.take(256); requestKey = UUID.randomUUID().toString() }, Modifier.fillMaxWidth(), enabled = !vm.busy, label = { Text("Пароль, минимум 12 символов") }, visualTransformation = PasswordVisualTransformation(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password), singleLine = true)
        // Editing confirm leaves requestKey unchanged because confirm is never sent.
        OutlinedTextField(confirm, { confirm = it.take(256) }, Modifier.fillMaxWidth(), enabled = !vm.busy, label = { Text("Повторите пароль") }, visualTransformation = PasswordVisualTransformation(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password), singleLine = true)
        OutlinedTextField(vehicle, { vehicle = it.take(120); requestKey = UUID.randomUUID().toString() }, Modifier.fillMaxWidth(), enabled = !vm.busy, label = { Text("Эвакуатор") }, singleLine = true)
        OutlinedTextField(plate, { plate = it.take(20); requestKey = UUID.randomUUID().toString() }, Modifier.fillMaxWidth(), enabled = !vm.busy, label = { Text("Госномер") }, singleLine = true)
        // Non-digits are dropped and at most five digits are kept, so the field never exceeds
        // 99999. Values above 50000 still fail canSend.
        OutlinedTextField(capacity, { capacity = it.filter(Char::isDigit).take(5); requestKey = UUID.randomUUID().toString() }, Modifier.fillMaxWidth(), enabled = !vm.busy, label = { Text("Грузоподъёмность, кг") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true)
        // In each pair, the first value is sent as "equipment" and the second is shown as the chip
        // label. Selecting a chip makes it the only chosen value.
        listOf("platform" to "Платформа", "slide" to "Сдвижная платформа", "crane" to "Манипулятор", "partial" to "Частичная погрузка").forEach { (value, label) ->
            FilterChip(equipment == value, { equipment = value; requestKey = UUID.randomUUID().toString() }, { Text(label) }, enabled = !vm.busy)
        }
        // Example: "+7 912 345-67-89" has 11 digits and passes. An empty capacity gives null from
        // toIntOrNull, which becomes 0 and blocks sending. Name, password, vehicle and plate
        // lengths are checked after trim, but password == confirm compares the raw strings.
        val canSend = !vm.busy && name.trim().length >= 2 && phone.count(Char::isDigit) == 11 && password.trim().length >= 12 && password == confirm && vehicle.trim().length >= 2 && plate.trim().length >= 3 && (capacity.toIntOrNull() ?: 0) in 500..50000
        // capacity.toInt() cannot throw here, because canSend, passed as the button's enabled
        // flag, already required capacity to parse. The password is sent untrimmed.
        RaisedButton(onClick = {
            vm.register(JSONObject().put("request_key", requestKey).put("phone", phone).put("name", name.trim()).put("password", password).put("vehicle_name", vehicle.trim()).put("plate", plate.trim()).put("capacity_kg", capacity.toInt()).put("equipment", equipment)) {
                // Both password fields are cleared before navigating back.
                password = ""; confirm = ""; back()
            }
        }, Modifier.fillMaxWidth(), canSend) { Text(if (vm.busy) "Отправляем заявку…" else "Отправить на подтверждение") }
        // Back is disabled while a request is busy, the same as the form fields.
        RaisedOutlinedButton(back, Modifier.fillMaxWidth(), !vm.busy) { Text("Назад") }
    }
}
