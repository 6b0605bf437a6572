/*
 * Checks a release feed for this package and, when it lists a newer version, downloads the APK
 * into the cache, verifies it, and then either installs it or posts a notification. The whole run
 * holds AppUpdates.lock and executes on the IO dispatcher, so overlapping runs never share the
 * cache files or preferences. The feed JSON is validated by AppUpdates.validateFeed. The file then
 * goes through a resumable download into a part file, which must pass AppUpdates.verify before it
 * is renamed to the final APK. Outcomes are written to the "status" preference.
 */
package ru.lorromex.ui

import android.content.Context
import android.net.ConnectivityManager
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject

class AppUpdateWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork() = AppUpdates.lock.withLock { withContext(Dispatchers.IO) {
        val context = applicationContext
        try {
        val connection = URL("https://updates.example/api/v1/mobile/releases/${context.packageName}")
            .openConnection() as HttpURLConnection
        val release = try {
            connection.connectTimeout = 15_000
            connection.readTimeout = 20_000
            connection.instanceFollowRedirects = false
            // A non-200 feed response is retried rather than failed, and the finally block still
            // disconnects.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                return@withContext Result.retry()
            }
            val body = connection.inputStream.bufferedReader().use { reader ->
                buildString {
                    val buffer = CharArray(2048)
                    while (true) {
                        val count = reader.read(buffer)
                        if (count < 0) break
                        // Caps the feed body at 16,384 characters. A larger body makes require
                        // throw IllegalArgumentException, which ends the work as failure rather
                        // than retry.
                        require(length + count <= 16_384)
                        append(buffer, 0, count)
                    }
                }
            }
            AppUpdates.validateFeed(JSONObject(body), context.packageName)
        } finally {
            connection.disconnect()
        }

        // Equal version codes count as current, so only a strictly higher code continues.
        if (release.getLong("version_code") <= AppUpdates.version(context)) {
            AppUpdates.prefs(context).edit().putString("status", "Установлена актуальная версия").apply()
            return@withContext Result.success()
        }
        val wifiOnly = AppUpdates.prefs(context).getBoolean("wifi", true)
        // With the wifi preference on (it defaults to true) and a metered network, a unique
        // request restricted to unmetered networks is queued. KEEP leaves an already pending one
        // in place instead of adding a second.
        if (wifiOnly && context.getSystemService(ConnectivityManager::class.java).isActiveNetworkMetered) {
            WorkManager.getInstance(context).enqueueUniqueWork(
                "app-update-wifi",
                ExistingWorkPolicy.KEEP,
                OneTimeWorkRequestBuilder<AppUpdateWorker>()
                    .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.UNMETERED).build()).build(),
            )
            AppUpdates.prefs(context).edit().putString("status", "Новая версия загрузится по Wi-Fi").apply()
            return@withContext Result.success()
        }

        val apk = File(context.cacheDir, "verified-update.apk")
        // A cached APK is reused only if both its size and its SHA-256 match the feed, so a file
        // from another release is downloaded over.
        val reusable = apk.isFile && apk.length() == release.getLong("size_bytes") &&
            AppUpdates.sha(apk) == release.getString("sha256")
        if (!reusable) {
            // Needs free space above three times the size plus 64 MiB. For example, a
            // 100,000,000-byte release needs more than 367,108,864 usable bytes.
            require(context.cacheDir.usableSpace > release.getLong("size_bytes") * 3 + 64 * 1024 * 1024) {
                "Недостаточно места для обновления"
            }
            val part = File(context.cacheDir, "verified-update.part")
            val prefs = AppUpdates.prefs(context)
            // A partial file only resumes when it belongs to the same release and is not already oversized
            if (prefs.getString("download_sha", null) != release.getString("sha256") ||
                part.length() >= release.getLong("size_bytes")) part.delete()
            // The hash is saved before downloading so a later run can tell whether a leftover part
            // file belongs to this release.
            prefs.edit().putString("download_sha", release.getString("sha256")).apply()
            val offset = if (part.isFile) part.length() else 0L
            val download = URL(release.getString("url")).openConnection() as HttpURLConnection
            try {
                download.connectTimeout = 15_000
                download.readTimeout = 30_000
                download.instanceFollowRedirects = false
                if (offset > 0) download.setRequestProperty("Range", "bytes=$offset-")
                val status = download.responseCode
                val expectedSize = release.getLong("size_bytes")
                // A 206 is accepted only when Content-Range exactly covers the offset to the last
                // byte. For example, offset 400 of size 1000 must read "bytes 400-999/1000".
                require(status == 200 || (status == 206 &&
                    download.getHeaderField("Content-Range") ==
                    "bytes $offset-${expectedSize - 1}/$expectedSize"))
                // Counting starts at the offset only for a partial response, matching the append
                // mode below. A 200 rewrites the part file from zero.
                var downloaded = if (status == 206) offset else 0L
                download.inputStream.use { input ->
                    FileOutputStream(part, status == 206).use { output ->
                        val buffer = ByteArray(128 * 1024)
                        while (true) {
                            // Cancellation is checked between buffers so a stopped worker ends
                            // promptly.
                            currentCoroutineContext().ensureActive()
                            val count = input.read(buffer)
                            if (count < 0) break
                            downloaded += count
                            // Stops as soon as the received bytes exceed the feed size, before the
                            // excess is written.
                            require(downloaded <= expectedSize)
                            output.write(buffer, 0, count)
                        }
                    }
                }
                // A part file that fails verification is deleted, so the next run starts over
                // instead of resuming bad data.
                try { AppUpdates.verify(context, part, release) }
                catch (error: Exception) { part.delete(); throw error }
                require(part.renameTo(apk))
            } finally {
                download.disconnect()
            }
        }
        // Verification runs again on the final APK, whether it was reused or just renamed, before
        // it is recorded as ready.
        AppUpdates.verify(context, apk, release)
        AppUpdates.prefs(context).edit()
            .putString("ready", release.toString())
            .putString("status", "Готова версия ${release.getString("version_name")}").apply()
        if (AppUpdates.enabled(context)) AppUpdates.install(context, release, false)
        else AppUpdates.notify(context, "Новая версия готова к установке")
        Result.success()
        } catch (error: CancellationException) {
            // Cancellation is rethrown so the generic catch below does not turn it into a retry.
            throw error
        } catch (error: IllegalArgumentException) {
            // Only messages written for the user (Cyrillic) are shown as status
            AppUpdates.prefs(context).edit().putString(
                "status",
                error.message?.takeIf { message -> message.any { character -> character in '\u0410'..'\u044f' } }
                    ?: "Обновление не прошло проверку",
            ).apply()
            // A rejected feed or file ends as failure and is not retried.
            Result.failure()
        } catch (error: Exception) {
            // Any other exception, such as an I/O error, requests a retry.
            Result.retry()
        }
    } }
}
