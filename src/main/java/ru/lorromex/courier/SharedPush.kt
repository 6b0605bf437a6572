/*
 * Keeps this device's push subscription in sync with the server. Private preferences hold the
 * device id and secret, a generation counter, the base URL, the user id and the subscription id.
 * enable() registers the Firebase token with the server, disable() clears the local state, and
 * unregister() also schedules removal on the server. The generation counter links them: enable()
 * reads it before its network calls, and if disable() bumps it in the meantime, enable() withdraws
 * the subscription it just created.
 */
package ru.lorromex.courier

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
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
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import org.json.JSONObject
import ru.lorromex.ui.PremiumNotifications
import ru.lorromex.ui.PremiumTextButton

object SharedPush {
    const val CHANNEL = "new_orders_premium_v2"
    const val ACTION = "ru.lorromex.courier.OPEN_SERVER"
    fun prefs(c: Context): SharedPreferences =
        c.getSharedPreferences("push_subscription", Context.MODE_PRIVATE)
    fun channel(c: Context) {
        PremiumNotifications.channel(
            c,
            CHANNEL,
            "new_orders",
            "Новые заявки",
            NotificationManager.IMPORTANCE_HIGH,
        )
    }
    fun enabled(c: Context) = prefs(c).getBoolean("enabled", false)

    fun disable(c: Context) {
        // Bumping the generation invalidates any enable() still waiting on the network; commit()
        // writes synchronously, so enable() sees the new value when it reads it again.
        prefs(c).edit().putLong("generation", prefs(c).getLong("generation", 0) + 1)
            .putBoolean("enabled", false).remove("subscription").commit()
        // Only notifications tagged "new_order" are cancelled; the app's other notifications stay.
        c.getSystemService(NotificationManager::class.java).activeNotifications
            .filter { it.tag == "new_order" }.forEach {
                c.getSystemService(NotificationManager::class.java).cancel(it.tag, it.id)
            }
    }

    /**
     * Builds a new object on each call, so callers can add fields with put without affecting other
     * requests.
     */
    fun body(c: Context) = JSONObject()
        .put("device_id", prefs(c).getString("device", ""))
        .put("secret", prefs(c).getString("secret", ""))

    suspend fun enable(c: Context, session: SharedSession) {
        // initializeApp returns null when no Firebase options can be loaded; check then throws
        // IllegalStateException with this message.
        check(FirebaseApp.initializeApp(c) != null) { "Firebase ещё не настроен" }
        channel(c)
        val store = prefs(c)
        // Device id and secret are created only once and reused by later enables; the secret is
        // two random UUIDs concatenated.
        if (!store.contains("device")) {
            store.edit()
                .putString("device", UUID.randomUUID().toString())
                .putString("secret", "${UUID.randomUUID()}${UUID.randomUUID()}")
                .commit()
        }
        // Snapshot taken before the suspending calls and compared again once the server replies.
        val generation = store.getLong("generation", 0)
        FirebaseMessaging.getInstance().isAutoInitEnabled = true
        // await suspends until the token task finishes and throws if the task fails.
        val token = FirebaseMessaging.getInstance().token.await()
        val saved = SharedApi.pushRequest(
            session.baseUrl,
            session.token,
            "/api/v1/push/devices",
            body(c).put("token", token),
        )
        // An unchanged generation means disable() did not run during registration, so the returned
        // subscription id and the session's base URL and user id are stored.
        if (store.getLong("generation", 0) == generation) {
            store.edit().putString("base", session.baseUrl).putInt("user", session.person.id)
                .putString("subscription", JSONObject(saved).getString("subscription_id"))
                .putBoolean("enabled", true).commit()
        } else {
            // Disabled while registering: withdraw the new subscription on the server.
            withContext(NonCancellable) {
                try {
                    // Sent without the session token; the body carries the device_id and secret
                    // instead. Any failure is swallowed, so the cancellation below is still
                    // thrown.
                    SharedApi.pushRequest(session.baseUrl, null, "/api/v1/push/unregister",
                        body(c).put("subscription_id", JSONObject(saved).getString("subscription_id")))
                } catch (e: Exception) {
                    Unit
                }
            }
            // The caller sees the aborted enable as a cancellation rather than a success or an
            // error.
            throw CancellationException("Subscription cancelled")
        }
    }

    fun unregister(c: Context) {
        // Read before disable() removes it from preferences.
        val subscription = prefs(c).getString("subscription", "")
        disable(c)
        // No server call is scheduled if enable() never saved a base URL.
        if (prefs(c).getString("base", "").isNullOrEmpty()) return
        // The server is told in the background once a network is available.
        OneTimeWorkRequestBuilder<PushDeviceWorker>()
            .setInputData(workDataOf(
                "base" to prefs(c).getString("base", ""),
                "body" to body(c).put("subscription_id", subscription).toString(),
                "remove" to true,
            ))
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .build().let {
                // The unique name with APPEND_OR_REPLACE runs this request after pending
                // push-device work, or starts a new chain if that work failed or was cancelled.
                WorkManager.getInstance(c).enqueueUniqueWork(
                    "push-device", ExistingWorkPolicy.APPEND_OR_REPLACE, it,
                )
            }
    }

}

/*
 * Shows a card whose one button turns new-order notifications on or off through SharedPush, first
 * asking for the notification permission on Android 13+ when it is missing. The enabled, busy and
 * error flags are remembered Compose state. Enabling runs in a coroutine, while disabling calls
 * unregister directly. When the session changes and enabled is true, enabling runs again.
 */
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
