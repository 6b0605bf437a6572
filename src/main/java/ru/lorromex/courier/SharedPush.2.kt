/*
 * Shows a card whose one button turns new-order notifications on or off through SharedPush, first
 * asking for the notification permission on Android 13+ when it is missing. The enabled, busy and
 * error flags are remembered Compose state. Enabling runs in a coroutine, while disabling calls
 * unregister directly. When the session changes and enabled is true, enabling runs again.
 */
package ru.lorromex.courier

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.launch
import ru.lorromex.ui.PremiumTextButton

/** Кнопка включения/выключения уведомлений о новых заявках. */
@Composable
fun SharedPushCard(session: SharedSession) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // SharedPush.enabled is read only on first composition; after that, only this card changes the
    // flag.
    var enabled by remember { mutableStateOf(SharedPush.enabled(context)) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf("") }

    // An exception leaves enabled as it was and shows the retry message; finally clears busy on
    // both paths.
    fun enable() {
        scope.launch {
            busy = true
            try {
                SharedPush.enable(context, session)
                enabled = true
                error = ""
            } catch (e: Exception) {
                error = "Не удалось включить уведомления. Проверьте интернет и повторите."
            } finally {
                busy = false
            }
        }
    }

    // При смене сессии заново включаем уведомления, если они были включены.
    LaunchedEffect(session) { if (enabled) enable() }

    // A denial only sets the error text, so enabled stays false.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) enable()
        else error = "Разрешите уведомления в настройках Android, чтобы получать новые заявки."
    }

    Column {
        PremiumTextButton(
            onClick = {
                when {
                    enabled -> { SharedPush.unregister(context); enabled = false }
                    // Below API 33 this check is skipped and the tap falls through to enable
                    // directly.
                    Build.VERSION.SDK_INT >= 33 &&
                        context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED ->
                        launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    else -> enable()
                }
            },
            enabled = !busy,
        ) {
            Text(
                when {
                    // busy is checked first, so the connecting label also shows during the
                    // re-enable after a session change.
                    busy -> "Подключаем уведомления…"
                    enabled -> "Новые заявки: уведомления включены · выключить"
                    else -> "Включить уведомления о новых заявках"
                },
            )
        }
        // Only a successful enable clears this text; turning notifications off leaves it.
        if (error.isNotEmpty()) Text(error)
    }
}
