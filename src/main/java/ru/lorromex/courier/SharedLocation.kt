/*
 * Provides the location side of courier position sharing: a conflated Flow of platform location
 * fixes, and a Compose card that starts or stops background sharing for one session. The card
 * reads the shared state from SharedLocationControl and checks the location permission, the
 * notification permission and the notification channel. It requests missing permissions through an
 * activity-result launcher. Starting first opens a server session through SharedApi and passes the
 * returned ticket to SharedLocationControl only if the control's generation has not changed and
 * the screen is still resumed; otherwise the server session is closed again.
 */
package ru.lorromex.courier

import android.Manifest
import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.withResumed
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.channels.awaitClose
import ru.lorromex.ui.PremiumTextButton

/**
 * Each collector registers its own listener on the enabled providers, asking for an update every
 * 15 seconds with no minimum distance. Cancelling the collection removes the updates. Because of
 * conflate, a slow collector sees only the newest fix.
 */
@SuppressLint("MissingPermission")
fun sharedPositions(context: Context): Flow<Location> = callbackFlow {
    val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    // The providers that the listener is registered on, set before the first registration.
    lateinit var providers: List<String>
    val listener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            // trySend does not suspend inside the platform callback; with the conflated buffer, a
            // new fix replaces one that has not been read yet.
            trySend(location)
        }

        @Deprecated("Legacy callback")
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) = Unit

        override fun onProviderEnabled(provider: String) = Unit

        // The flow fails only when every registered provider is off; if one of two is disabled,
        // the other keeps delivering fixes.
        override fun onProviderDisabled(provider: String) {
            if (providers.none { locationManager.isProviderEnabled(it) }) close(IllegalStateException("Location disabled"))
        }
    }
    try {
        val fine = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
        // GPS is used only when fine permission is granted, while network works with coarse alone.
        // For example, with coarse permission only and both providers enabled, the list is just
        // the network provider.
        providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .filter { locationManager.isProviderEnabled(it) && (fine || it != LocationManager.GPS_PROVIDER) }
        // The IllegalStateException thrown here goes to the catch below, which removes the
        // listener and rethrows, so the collector receives the error.
        check(providers.isNotEmpty()) { "Включите геолокацию в настройках телефона" }
        providers.forEach { provider ->
            locationManager.requestLocationUpdates(
                provider,
                15_000L,
                0f,
                listener,
                Looper.getMainLooper(),
            )
        }
        // Suspends until the collector cancels or the listener calls close, then unregisters from
        // every provider at once.
        awaitClose { locationManager.removeUpdates(listener) }
    } catch (error: Exception) {
        // Undoes any registrations already made, for example the GPS one when the network request
        // throws.
        locationManager.removeUpdates(listener)
        throw error
    }
}.conflate()

@Composable
internal fun SharedLocationCard(session: SharedSession) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val sharing by SharedLocationControl.state.collectAsStateWithLifecycle()
    // Sharing that is running for another courier or another server shows as inactive here, so the
    // button offers to start rather than stop.
    val isActive = sharing.running && sharing.courierId == session.person.id && sharing.baseUrl == session.baseUrl
    val starting = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()

    // All three must hold: some location permission; notifications enabled, plus
    // POST_NOTIFICATIONS on API 33 and above; and a channel that is not blocked. A missing channel
    // returns null, and null differs from IMPORTANCE_NONE, so a missing channel passes.
    fun permissionsGranted(): Boolean {
        val location = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED ||
            context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
        val notifications = context.getSystemService(NotificationManager::class.java).areNotificationsEnabled() &&
            (Build.VERSION.SDK_INT < 33 || context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED)
        val channel = context.getSystemService(NotificationManager::class.java)
            .getNotificationChannel("courier_location_sharing")
        return location && notifications && channel?.importance != NotificationManager.IMPORTANCE_NONE
    }

    fun startSharing() {
        // Ignores taps while an attempt is in flight or while the screen is not resumed, so only
        // one server session is opened per attempt.
        if (starting.value || !lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return
        if (!permissionsGranted()) {
            message.value = "Для фоновой передачи разрешите геолокацию и уведомления в настройках Android."
            return
        }
        starting.value = true
        message.value = "Подключаем передачу…"
        // This value is captured before the network call. If the generation changes while the call
        // runs, the check below fails and the new server session is closed in finally.
        val attemptGeneration = SharedLocationControl.generation
        scope.launch {
            var ticket: LocationTicket? = null
            var started = false
            try {
                // Running this as NonCancellable means a ticket the server returns is always
                // stored, so finally can close it even if the card's scope is cancelled during the
                // request.
                withContext(NonCancellable) {
                    ticket = SharedApi.startLocationSession(session)
                }
                // Cancellation that arrived during the request surfaces here, after the ticket is
                // stored.
                coroutineContext.ensureActive()
                // A failure throws IllegalStateException, which the generic catch turns into the
                // retry message.
                check(
                    attemptGeneration == SharedLocationControl.generation &&
                        lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
                )
                SharedLocationControl.start(context, ticket!!, attemptGeneration)
                started = true
                message.value = ""
            } catch (error: CancellationException) {
                // Rethrown so structured cancellation continues; finally still runs and closes the
                // server session.
                throw error
            } catch (error: ServerApiException) {
                message.value = error.message.orEmpty()
            } catch (error: Exception) {
                message.value = "Не удалось включить передачу. Откройте рабочий экран и повторите."
            } finally {
                // Close the server session when local sharing did not start; failures here are ignored.
                if (!started) {
                    withContext(NonCancellable) {
                        ticket?.let {
                            try {
                                SharedApi.stopLocationSession(it.session)
                            } catch (error: Exception) {
                            }
                        }
                    }
                }
                // Reset on every outcome, which re-enables the button.
                starting.value = false
            }
        }
    }

    // After the dialog, the code re-checks the real state rather than the result map, because
    // notifications and the channel also count. withResumed waits for the screen to resume, since
    // startSharing refuses to run otherwise.
    val permissions = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        if (permissionsGranted()) {
            scope.launch {
                lifecycle.withResumed {
                    startSharing()
                }
            }
        } else message.value = "Передача не включена: нужны разрешения геолокации и уведомлений."
    }
    Card(Modifier.fillMaxWidth().padding(top = 10.dp)) {
        Column(Modifier.padding(14.dp)) {
            Text("Моя позиция для диспетчера", fontSize = 15.sp)
            Text(
                "После включения координаты передаются на ${session.baseUrl} до 12 часов, в том числе при " +
                    "свёрнутом приложении и заблокированном экране. Остановить передачу можно здесь или в " +
                    "постоянном уведомлении.",
                fontSize = 11.sp,
            )
            // The local message comes first, then the control's message if it belongs to this
            // courier and server, then the default off text.
            Text(
                if (message.value.isNotEmpty()) message.value
                else if (sharing.courierId == session.person.id && sharing.baseUrl == session.baseUrl) sharing.message
                else "Передача выключена",
                modifier = Modifier.padding(top = 6.dp),
                fontSize = 12.sp,
            )
            PremiumTextButton(
                onClick = {
                    if (isActive) {
                        // Clearing the local message lets the status line fall back to the
                        // control's message.
                        SharedLocationControl.stop(context)
                        message.value = ""
                    } else if (permissionsGranted()) {
                        startSharing()
                    } else permissions.launch(
                        buildList {
                            // Fine and coarse are both requested, so the user may grant only
                            // approximate location; sharedPositions then uses the network provider
                            // alone.
                            add(Manifest.permission.ACCESS_FINE_LOCATION)
                            add(Manifest.permission.ACCESS_COARSE_LOCATION)
                            if (Build.VERSION.SDK_INT >= 33) add(Manifest.permission.POST_NOTIFICATIONS)
                        }.toTypedArray(),
                    )
                },
                enabled = !starting.value,
            ) {
                // The label follows the same priority as the click handler: an attempt in flight,
                // then stop when active, otherwise start.
                Text(
                    if (starting.value) "Подключаем…"
                    else if (isActive) "Выключить передачу"
                    else "Включить передачу в фоне",
                )
            }
        }
    }
}
