/*
 * Keeps this device's push subscription in sync with the server. Private preferences hold the
 * device id and secret, a generation counter, the base URL, the user id and the subscription id.
 * enable() registers the Firebase token with the server, disable() clears the local state, and
 * unregister() also schedules removal on the server. The generation counter links them: enable()
 * reads it before its network calls, and if disable() bumps it in the meantime, enable() withdraws
 * the subscription it just created.
 */
package ru.lorromex.courier

import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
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
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import org.json.JSONObject
import ru.lorromex.ui.PremiumNotifications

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
