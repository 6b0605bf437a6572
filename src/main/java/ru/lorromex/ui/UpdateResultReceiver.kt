/*
 * Handles the platform installer's status broadcasts for the session id stored in prefs. A
 * pending-user-action status saves the confirmation intent, then starts it from a focused
 * UpdateActivity or posts a notification. Success clears the stored update, session and
 * confirmation notification. Any other status clears the session and stores a retry message under
 * "status".
 */
package ru.lorromex.ui

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller

class UpdateResultReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val prefs = AppUpdates.prefs(context)
        // The two defaults differ (-1 and -2), so a broadcast without a session id never matches
        // when no session is stored.
        if (intent.action != "${context.packageName}.UPDATE_RESULT" ||
            intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1) != prefs.getInt("session", -2)
        ) return
        // A missing status counts as failure and takes the else branch.
        when (intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)) {
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                val action = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: return
                // Keep the confirmation intent so it can be resumed later.
                prefs.edit().putString("pending_action", action.toUri(Intent.URI_INTENT_SCHEME)).apply()
                val activity = AppUpdates.activity.get()
                // Only a live, focused activity launches the confirmation directly. Otherwise a
                // notification lets the user open it later.
                if (activity != null && !activity.isFinishing && activity.hasWindowFocus()) {
                    activity.startActivity(action)
                    activity.finish()
                } else {
                    AppUpdates.notify(
                        context,
                        "Подтвердите установку обновления",
                        PendingIntent.getActivity(
                            context,
                            AppUpdates.NOTICE,
                            action,
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                        ),
                    )
                }
            }
            PackageInstaller.STATUS_SUCCESS -> {
                // "ready" is removed only on success, so after a failure the prepared update stays
                // available for another install attempt.
                prefs.edit().remove("ready").remove("pending_action").remove("session").apply()
                context.getSystemService(NotificationManager::class.java).cancel(AppUpdates.NOTICE)
                AppUpdates.activity.get()?.finish()
            }
            else -> {
                prefs.edit().remove("pending_action").remove("session").putString("status", "Установка не завершена. Можно повторить позже.").apply()
                AppUpdates.activity.get()?.finish()
            }
        }
    }
}
