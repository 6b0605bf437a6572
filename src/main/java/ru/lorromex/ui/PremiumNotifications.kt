/*
 * Notification channels for order alerts: a channel plays the app's order sound, and creating it
 * removes the older channel it replaces, since a channel's sound cannot change once created.
 */
package ru.lorromex.ui

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.net.Uri
import ru.lorromex.courier.R

object PremiumNotifications {
    fun channel(c: Context, id: String, old: String, name: String, importance: Int) {
        val manager = c.getSystemService(NotificationManager::class.java)
        manager.deleteNotificationChannel(old)
        manager.createNotificationChannel(NotificationChannel(id, name, importance).apply {
            setSound(
                Uri.parse("android.resource://${c.packageName}/${R.raw.poedet_notification}"),
                AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build(),
            )
        })
    }
}
