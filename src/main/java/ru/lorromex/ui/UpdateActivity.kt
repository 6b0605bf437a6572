/*
 * Takes the user from an update prompt to the platform installer. If the app may not request
 * package installs, it first sends the user to the per-app settings; otherwise it installs at
 * once. install reads the stored "ready" record and runs AppUpdates.install on an IO thread. The
 * activity publishes itself in AppUpdates.activity so UpdateResultReceiver can start the
 * confirmation from it or finish it.
 */
package ru.lorromex.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.widget.TextView
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

class UpdateActivity : Activity() {

    /**
     * SupervisorJob keeps one failed launch from cancelling the whole scope. onDestroy cancels it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        // This is set before any install starts, so a result broadcast that arrives mid-install
        // can reach this activity.
        AppUpdates.activity = WeakReference(this)
        if (!packageManager.canRequestPackageInstalls()) {
            // Ask the user to grant the "install unknown apps" permission first.
            AlertDialog.Builder(this)
                .setTitle("Установка обновлений")
                .setMessage("Разрешите этому приложению устанавливать собственные обновления. Android проверяет подпись и может попросить подтверждение.")
                .setPositiveButton("Открыть настройки") { _, _ ->
                    startActivityForResult(
                        Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:$packageName")),
                        SETTINGS,
                    )
                }
                .setNegativeButton("Позже") { _, _ -> finish() }
                .setOnCancelListener { finish() }
                .show()
        } else {
            install()
        }
    }

    @Deprecated("Platform result callback")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The permission is checked again because coming back from settings does not mean it was
        // granted. Any other outcome just closes the screen.
        if (requestCode == SETTINGS && packageManager.canRequestPackageInstalls()) install() else finish()
    }

    private fun install() {
        val raw = AppUpdates.prefs(this).getString("ready", null)
        // With no prepared update there is nothing to install, so a fresh check starts and the
        // screen closes.
        if (raw == null) {
            AppUpdates.check(this)
            finish()
            return
        }
        setContentView(TextView(this).apply { text = "Подготавливаем обновление…"; setPadding(32, 64, 32, 32) })
        scope.launch {
            try {
                // Holding AppUpdates.lock keeps this call from overlapping any other code that
                // takes the same lock.
                withContext(Dispatchers.IO) { AppUpdates.lock.withLock { AppUpdates.install(this@UpdateActivity, JSONObject(raw), true) } }
            } catch (e: CancellationException) {
                // Rethrowing lets scope.cancel end the coroutine instead of being handled as a
                // failed install that triggers a recheck.
                throw e
            } catch (e: Exception) {
                // Installation could not start: re-check for updates and close.
                AppUpdates.check(this@UpdateActivity)
                finish()
            }
        }
    }

    override fun onDestroy() {
        scope.cancel()
        // The reference is cleared only if it still points here, so a newer UpdateActivity that
        // has already registered is kept.
        if (AppUpdates.activity.get() === this) AppUpdates.activity.clear()
        super.onDestroy()
    }

    private companion object {
        const val SETTINGS = 7
    }
}
