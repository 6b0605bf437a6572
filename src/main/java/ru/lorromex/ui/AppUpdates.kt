/*
 * Keeps the app current from a JSON update feed: setup tracks activity lifecycle and schedules a
 * periodic AppUpdateWorker, check queues a one-off run, and settings shows a dialog whose switches
 * write preferences and reapply setup. install takes feed metadata plus an APK already cached as
 * verified-update.apk and runs verify on them (feed shape, size, SHA-256, signing certificate,
 * package name, higher version code). It then either notifies the user, resumes an existing
 * PackageInstaller session, or streams the file into a new session whose result is sent to
 * UpdateResultReceiver. State is shared through one preferences file and a weak reference to the
 * most recently started UpdateActivity. Debuggable builds never schedule or queue checks.
 */
package ru.lorromex.ui

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.core.app.NotificationCompat
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.io.File
import java.lang.ref.WeakReference
import java.net.URI
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.sync.Mutex
import org.json.JSONObject

object AppUpdates {
    /**
     * Serves as both the notification id and the request code of the default PendingIntent, so
     * each new notice replaces the previous one.
     */
    const val NOTICE = 970_041
    /**
     * Guards the one-time registration of lifecycle callbacks, because setup runs again after
     * every settings toggle and must not register twice.
     */
    private var callbacks = false
    internal val lock = Mutex()
    /**
     * Held weakly so a finished activity can be collected. install uses it to show dialogs or
     * launch the system installer on that activity's UI thread.
     */
    internal var activity = WeakReference<UpdateActivity?>(null)

    /**
     * Holds the keys used here: automatic, wifi, status, session, pending_action and last_active.
     */
    internal fun prefs(c: Context) =
        c.getSharedPreferences("app-updates-v1", Context.MODE_PRIVATE)

    private fun debug(c: Context) =
        (c.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    /**
     * Automatic updates stay on until the settings dialog stores false.
     */
    fun enabled(c: Context) = prefs(c).getBoolean("automatic", true)

    /**
     * Can be called repeatedly: callbacks are registered once and the periodic work is kept under
     * one unique name.
     */
    fun setup(c: Context) {
        if (debug(c)) {
            return
        }
        if (!callbacks) {
            callbacks = true
            (c.applicationContext as Application).registerActivityLifecycleCallbacks(
                object : Application.ActivityLifecycleCallbacks {
                    override fun onActivityCreated(
                        v: Activity,
                        s: Bundle?,
                    ) {}
                    override fun onActivityStarted(v: Activity) {
                        // Starting any activity that is not an UpdateActivity sets the reference
                        // to null, so install only targets an UpdateActivity that was the latest
                        // one started.
                        activity = WeakReference(v as? UpdateActivity)
                    }
                    override fun onActivityResumed(activity: Activity) {
                        // Any activity resume refreshes last_active, which install uses to hold
                        // back background installs for 15 minutes.
                        markActive(activity)
                    }
                    override fun onActivityPaused(v: Activity) {}
                    override fun onActivityStopped(v: Activity) {}
                    override fun onActivitySaveInstanceState(
                        v: Activity,
                        o: Bundle,
                    ) {}
                    override fun onActivityDestroyed(v: Activity) {
                        if (activity.get() === v) activity.clear()
                    }
                },
            )
        }
        val work = WorkManager.getInstance(c)
        // Turning automatic updates off cancels only the periodic work; a one-off request queued
        // by check is left alone.
        if (!enabled(c)) {
            work.cancelUniqueWork("app-updates")
            return
        }
        // Runs every 6 hours, first after 30 minutes. UPDATE changes the existing request in
        // place, so a changed wifi preference takes effect without a second periodic request.
        work.enqueueUniquePeriodicWork(
            "app-updates",
            ExistingPeriodicWorkPolicy.UPDATE,
            PeriodicWorkRequestBuilder<AppUpdateWorker>(6, TimeUnit.HOURS)
                .setInitialDelay(30, TimeUnit.MINUTES)
                .setConstraints(constraints(c))
                .build(),
        )
    }

    /**
     * With wifi on (the default) the work waits for an unmetered network, otherwise any connection
     * will do. A low battery blocks it in both cases.
     */
    private fun constraints(c: Context) =
        Constraints.Builder()
            .setRequiredNetworkType(if (prefs(c).getBoolean("wifi", true)) NetworkType.UNMETERED else NetworkType.CONNECTED)
            .setRequiresBatteryNotLow(true)
            .build()

    fun check(c: Context) {
        if (debug(c)) {
            return
        }
        // KEEP means a second press of the check button does nothing while a manual check is still
        // queued or running. This run needs only some connection and ignores the wifi preference
        // and battery level.
        WorkManager.getInstance(c).enqueueUniqueWork(
            "app-update-check",
            ExistingWorkPolicy.KEEP,
            OneTimeWorkRequestBuilder<AppUpdateWorker>()
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build(),
                ).build(),
        )
        // The settings dialog shows this status text at the top the next time it opens.
        prefs(c).edit().putString("status", "Проверяем наличие обновления").apply()
    }

    fun markActive(c: Context) {
        prefs(c).edit().putLong("last_active", System.currentTimeMillis()).apply()
    }

    fun settings(context: Context) {
        // AlertDialog needs an Activity, so the ContextWrapper chain is walked until one appears.
        // If none is found, no dialog is shown.
        val c = generateSequence(context) { (it as? ContextWrapper)?.baseContext }.filterIsInstance<Activity>().firstOrNull() ?: return
        val p = prefs(c)
        // Initial switch states: index 0 is automatic and index 1 is wifi, in the same order as
        // the labels below.
        val values = booleanArrayOf(enabled(c), p.getBoolean("wifi", true))
        val content =
            LinearLayout(c).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(36, 20, 36, 8)
            }
        content.addView(
            TextView(c).apply {
                text = p.getString("status", "Приложение проверяет новые версии автоматически. Android может запросить подтверждение установки.")
            },
        )
        listOf(
            "Автоматические обновления",
            "Загружать только по Wi-Fi",
        ).forEachIndexed { index, label ->
            content.addView(
                Switch(c).apply {
                    text = label
                    isChecked = values[index]
                    setPadding(0, 20, 0, 16)
                    // Each toggle stores its key and calls setup, so turning automatic off cancels
                    // the periodic work and changing wifi re-enqueues it with new constraints.
                    setOnCheckedChangeListener { _, checked ->
                        p.edit().putBoolean(if (index == 0) "automatic" else "wifi", checked).apply()
                        setup(c)
                    }
                },
            )
        }
        AlertDialog.Builder(c)
            .setTitle("Обновления приложения")
            .setView(content)
            .setPositiveButton("Проверить сейчас") { _, _ ->
                check(c)
            }.setNeutralButton("Установить готовое") { _, _ ->
                c.startActivity(Intent(c, UpdateActivity::class.java))
            }.setNegativeButton("Закрыть", null)
            .show()
    }

    /**
     * verify compares the downloaded APK's version code against this value. From API 28 the long
     * form is read.
     */
    internal fun version(c: Context): Long {
        val info = c.packageManager.getPackageInfo(c.packageName, 0)
        return if (Build.VERSION.SDK_INT >= 28) {
            info.longVersionCode
        } else {
            @Suppress("DEPRECATION")
            info.versionCode.toLong()
        }
    }

    /**
     * A failed rule throws IllegalArgumentException, and a missing or mistyped field throws
     * JSONException. Otherwise the same object is returned. Size must be between 1 KiB and 600
     * MiB, so 1023 bytes fails. Both hashes must be exactly 64 lowercase hex characters.
     */
    fun validateFeed(
        data: JSONObject,
        pkg: String,
    ): JSONObject {
        require(data.getString("package_name") == pkg)
        require(data.getLong("version_code") > 0)
        val size = data.getLong("size_bytes")
        require(size in 1024..(600L * 1024 * 1024))
        require(data.getString("sha256").matches(Regex("[a-f0-9]{64}")))
        require(data.getString("certificate_sha256").matches(Regex("[a-f0-9]{64}")))
        // Only an https URL to one fixed host is accepted, on the default port (-1 means no port
        // given). It must have no user info, query or fragment, and its path must be exactly
        // /apps/<name>.apk with no extra slashes.
        val url = URI(data.getString("url"))
        require(
            url.scheme == "https" &&
                url.host == "updates.example" &&
                url.port in listOf(-1, 443) &&
                url.userInfo == null &&
                url.query == null &&
                url.fragment == null &&
                url.rawPath.matches(Regex("/apps/[A-Za-z0-9._-]+\\.apk")),
        )
        return data
    }

    /**
     * Reads in 128 KiB chunks so a large APK is never held in memory whole.
     */
    internal fun sha(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input ->
            val buffer = ByteArray(128 * 1024)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) {
                    break
                }
                digest.update(buffer, 0, read)
            }
        }
        // Each byte becomes two lowercase hex digits, so byte -1 gives "ff". This matches the form
        // validateFeed requires of sha256.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    /**
     * With no path, hashes the certificate of the installed app. Otherwise it hashes the
     * certificate inside the APK at path. Anything other than exactly one signer fails the
     * require.
     */
    private fun certificate(
        c: Context,
        path: String? = null,
    ): String {
        val flags = if (Build.VERSION.SDK_INT >= 28) PackageManager.GET_SIGNING_CERTIFICATES else PackageManager.GET_SIGNATURES
        val info =
            if (path == null) {
                c.packageManager.getPackageInfo(c.packageName, flags)
            } else {
                c.packageManager.getPackageArchiveInfo(path, flags) ?: error("Неверный APK")
            }
        val signers =
            if (Build.VERSION.SDK_INT >= 28) {
                info.signingInfo?.apkContentsSigners
            } else {
                @Suppress("DEPRECATION")
                info.signatures
            }
        require(signers?.size == 1)
        val sha256 = MessageDigest.getInstance("SHA-256").digest(signers!![0].toByteArray())
        return sha256.joinToString("") { "%02x".format(it) }
    }

    internal fun verify(
        c: Context,
        file: File,
        data: JSONObject,
    ) {
        validateFeed(data, c.packageName)
        // The && short-circuits, so the file is only hashed when its length already matches the
        // feed.
        require(file.length() == data.getLong("size_bytes") && sha(file) == data.getString("sha256"))
        // The feed must name the certificate the installed app carries, and the APK must carry
        // that same one. An update signed with another key fails here, before any session is
        // created.
        require(certificate(c) == data.getString("certificate_sha256"))
        require(certificate(c, file.path) == certificate(c))
        val archive = c.packageManager.getPackageArchiveInfo(file.path, 0) ?: error("Не удалось проверить APK")
        val code =
            if (Build.VERSION.SDK_INT >= 28) {
                archive.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                archive.versionCode.toLong()
            }
        // The version must equal the feed's version_code and be strictly higher than the installed
        // one, so a re-downloaded copy of the current version is rejected.
        require(
            archive.packageName == c.packageName &&
                code == data.getLong("version_code") &&
                code > version(c),
        )
    }

    internal fun notify(
        c: Context,
        text: String,
        pending: PendingIntent? = null,
    ) {
        // On API 33+ without the notification permission, every notice is dropped silently,
        // including the install-permission prompt from install.
        if (Build.VERSION.SDK_INT >= 33 && c.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        val manager = c.getSystemService(NotificationManager::class.java)
        // Creating a channel that already exists changes nothing, so this call is repeated on
        // every notice.
        manager.createNotificationChannel(NotificationChannel("app_updates_v1", "Обновления приложений", NotificationManager.IMPORTANCE_LOW))
        val open =
            pending
                ?: PendingIntent.getActivity(
                    c,
                    NOTICE,
                    Intent(c, UpdateActivity::class.java),
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                )
        manager.notify(
            NOTICE,
            NotificationCompat.Builder(c, "app_updates_v1")
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle("Доступно обновление")
                .setContentText(text)
                .setContentIntent(open)
                .setAutoCancel(true)
                .build(),
        )
    }

    /**
     * verify throws if the cached file doesn't match data. user is true for a run the user asked
     * for, and false for a background run.
     */
    internal fun install(
        c: Context,
        data: JSONObject,
        user: Boolean,
    ) {
        val file = File(c.cacheDir, "verified-update.apk")
        verify(c, file, data)
        // Without permission to install packages nothing is installed. The user only gets a notice
        // that opens UpdateActivity.
        if (!c.packageManager.canRequestPackageInstalls()) {
            notify(c, "Обновление готово. Нажмите, чтобы разрешить установку.")
            return
        }
        val p = prefs(c)
        val installer = c.packageManager.packageInstaller
        // If the stored session id is still among this app's sessions, an install is already
        // underway and no second session is made. Background calls simply return.
        installer.mySessions.firstOrNull { it.sessionId == p.getInt("session", -1) }?.let {
            if (user) {
                // pending_action is parsed as an intent URI and only launched if it resolves to a
                // system app's activity.
                p.getString("pending_action", null)?.let { encoded ->
                    val resolved = Intent.parseUri(encoded, Intent.URI_INTENT_SCHEME)
                    val pendingInfo = c.packageManager.resolveActivity(resolved, 0)
                    // Only hand off to a system installer activity
                    if (pendingInfo != null && (pendingInfo.activityInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0) {
                        activity.get()?.let { current ->
                            current.runOnUiThread {
                                current.startActivity(resolved)
                                current.finish()
                            }
                        }
                        // Returns after this point whether or not an UpdateActivity was available
                        // to launch the intent.
                        return
                    }
                }
                activity.get()?.let { current ->
                    current.runOnUiThread {
                        AlertDialog.Builder(current)
                            .setMessage("Установка уже запущена. Подтвердите её в уведомлениях Android.")
                            .setPositiveButton("Закрыть") { _, _ -> current.finish() }
                            .show()
                    }
                }
            }
            return
        }
        // A smaller importance value means more important, so this is true for foreground, visible
        // and perceptible processes.
        val inForeground =
            ActivityManager.RunningAppProcessInfo().run {
                ActivityManager.getMyMemoryState(this)
                importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE
            }
        // For example, a resume 10 minutes ago gives 600000 < 900000, which counts as recent. With
        // nothing stored, the default 0 makes it false.
        val recentlyActive = System.currentTimeMillis() - p.getLong("last_active", 0) < 15 * 60_000
        // Background installs are deferred while the app is in use or was used recently
        if (!user && (inForeground || recentlyActive)) {
            notify(c, "Обновление загружено. Установите, когда будет удобно.")
            return
        }
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        params.setAppPackageName(c.packageName)
        params.setSize(file.length())
        if (Build.VERSION.SDK_INT >= 31) {
            // From API 31, a background install asks to skip confirmation while a user install
            // always asks. The system still decides whether confirmation can be skipped.
            params.setRequireUserAction(
                if (user) PackageInstaller.SessionParams.USER_ACTION_REQUIRED else PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED,
            )
        }
        if (Build.VERSION.SDK_INT >= 33) {
            params.setPackageSource(PackageInstaller.PACKAGE_SOURCE_DOWNLOADED_FILE)
        }
        val id = installer.createSession(params)
        // The id is stored before anything is written, so a concurrent or later call finds it at
        // the session lookup and does not start a parallel install.
        p.edit().putInt("session", id).apply()
        try {
            installer.openSession(id).use { session ->
                file.inputStream().use { input ->
                    session.openWrite("base.apk", 0, file.length()).use { output ->
                        input.copyTo(output)
                        // Flushes the written bytes to disk before commit hands the session to the
                        // installer.
                        session.fsync(output)
                    }
                }
                // Using the session id as request code keeps each session's PendingIntent
                // distinct. FLAG_MUTABLE on API 31+ lets the installer add its status extras.
                session.commit(
                    PendingIntent.getBroadcast(
                        c,
                        id,
                        Intent(c, UpdateResultReceiver::class.java).setAction("${c.packageName}.UPDATE_RESULT"),
                        PendingIntent.FLAG_UPDATE_CURRENT or (if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE else 0),
                    ).intentSender,
                )
            }
        } catch (error: Exception) {
            // A failure to abandon is ignored so the original error is what gets rethrown.
            // Removing the key lets the next call create a fresh session.
            runCatching { installer.abandonSession(id) }
            p.edit().remove("session").apply()
            throw error
        }
    }
}
