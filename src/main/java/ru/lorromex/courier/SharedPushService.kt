/*
 * The push side of SharedPush. SharedPushService turns each message into the new-order
 * notification and a board refresh while push is enabled, and registers a new token with the
 * server. PushDeviceWorker sends one device registration ("remove" false) or unregistration
 * ("remove" true) to the "base" server with the JSON "body", retrying while the server can't be
 * reached.
 */
package ru.lorromex.courier

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject

class SharedPushService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        if (!SharedPush.enabled(this)) return
        SharedPush.channel(this)
        val open = PendingIntent.getActivity(
            this, 0, Intent(this, MainActivity::class.java).setAction(SharedPush.ACTION),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        getSystemService(NotificationManager::class.java).notify(
            "new_order", 1,
            NotificationCompat.Builder(this, SharedPush.CHANNEL)
                .setSmallIcon(R.drawable.ic_order_notification)
                .setContentTitle(message.notification?.title ?: "Новая заявка")
                .setContentText(message.notification?.body ?: message.data["body"])
                .setContentIntent(open)
                .setAutoCancel(true)
                .build(),
        )
        SharedOrderUpdates.changed()
    }

    override fun onNewToken(token: String) {
        val base = SharedPush.prefs(this).getString("base", "")
        if (!SharedPush.enabled(this) || base.isNullOrEmpty()) return
        OneTimeWorkRequestBuilder<PushDeviceWorker>()
            .setInputData(workDataOf("base" to base, "body" to SharedPush.body(this).put("token", token).toString(), "remove" to false))
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .build().let { WorkManager.getInstance(this).enqueueUniqueWork("push-device", ExistingWorkPolicy.APPEND_OR_REPLACE, it) }
    }
}

class PushDeviceWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        val remove = inputData.getBoolean("remove", false)
        return try {
            val reply = SharedApi.pushRequest(
                inputData.getString("base").orEmpty(), null,
                if (remove) "/api/v1/push/unregister" else "/api/v1/push/devices",
                JSONObject(inputData.getString("body").orEmpty()),
            )
            if (!remove) SharedPush.prefs(applicationContext).edit()
                .putString("subscription", JSONObject(reply).getString("subscription_id")).apply()
            Result.success()
        } catch (error: ServerApiException) {
            // Refused requests are not repeated; no reply or a server fault is.
            if (error.httpStatus in 400..499) Result.failure() else Result.retry()
        }
    }
}
