/*
 * Background location sharing for one ticket. SharedLocationControl holds the shared state and a
 * generation that stop bumps, so a start prepared before a stop is refused. SharedLocationService
 * is the foreground service that sends each fix from sharedPositions with the ticket's
 * location-only session until it is stopped or the ticket expires, and then closes that session.
 */
package ru.lorromex.courier

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

object SharedLocationControl {
    private val mutable = MutableStateFlow(LocationSharingState())
    val state: StateFlow<LocationSharingState> = mutable.asStateFlow()
    @Volatile var generation = 0
        private set
    @Volatile internal var ticket: LocationTicket? = null
        private set

    @Synchronized
    fun start(c: Context, ticket: LocationTicket, generation: Int) {
        check(generation == this.generation) { "Передача уже остановлена" }
        this.ticket = ticket
        mutable.value = LocationSharingState(true, ticket.session.person.id, ticket.session.baseUrl, message = "Координаты передаются диспетчеру")
        c.startForegroundService(Intent(c, SharedLocationService::class.java))
    }

    @Synchronized
    fun stop(c: Context) {
        generation++
        ticket = null
        mutable.value = LocationSharingState()
        c.stopService(Intent(c, SharedLocationService::class.java))
    }
}

class SharedLocationService : Service() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var job: Job? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val ticket = SharedLocationControl.ticket
        if (intent?.action == STOP || ticket == null) {
            SharedLocationControl.stop(this)
            return START_NOT_STICKY
        }
        startForeground(1, notification())
        job?.cancel()
        job = scope.launch {
            try {
                withTimeoutOrNull(ticket.durationSeconds * 1000) {
                    sharedPositions(this@SharedLocationService).collect { location ->
                        // A failed send is skipped; the next fix tries again.
                        runCatching { SharedApi.shareSessionLocation(ticket.session, location) }
                    }
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                // Location is off or not permitted: sharing ends below.
            } finally {
                withContext(NonCancellable) { runCatching { SharedApi.stopLocationSession(ticket.session) } }
                // Expired or failed while still the current ticket: the whole sharing stops.
                if (SharedLocationControl.ticket == ticket) SharedLocationControl.stop(this@SharedLocationService)
            }
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    private fun notification(): Notification {
        getSystemService(NotificationManager::class.java).createNotificationChannel(
            NotificationChannel("courier_location_sharing", "Передача позиции", NotificationManager.IMPORTANCE_LOW),
        )
        val stop = PendingIntent.getService(this, 0, Intent(this, SharedLocationService::class.java).setAction(STOP), PendingIntent.FLAG_IMMUTABLE)
        return Notification.Builder(this, "courier_location_sharing")
            .setSmallIcon(android.R.drawable.ic_menu_mylocation)
            .setContentTitle("Моя позиция для диспетчера")
            .setContentText("Координаты передаются диспетчеру")
            .setOngoing(true)
            .addAction(Notification.Action.Builder(null, "Остановить", stop).build())
            .build()
    }

    private companion object {
        const val STOP = "ru.lorromex.courier.STOP_LOCATION_SHARING"
    }
}
