package ru.lorromex.ui

import android.content.Intent
import android.content.pm.PackageInstaller
import android.content.pm.Signature
import android.content.pm.SigningInfo
import androidx.work.NetworkType
import androidx.work.WorkInfo
import androidx.work.WorkManager
import java.io.File
import java.nio.file.Files
import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.CertificateFactory
import java.util.jar.JarFile
import java.util.zip.ZipFile
import jdk.security.jarsigner.JarSigner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowPackageInstaller
import org.robolectric.shadows.ShadowSigningInfo
import org.robolectric.util.ReflectionHelpers
import stubs.DriverPage
import stubs.TowStubServer

@RunWith(RobolectricTestRunner::class)
class AppUpdatesTest {
    private lateinit var page: DriverPage
    private val app get() = page.activity.application
    private val prefs get() = AppUpdates.prefs(app)

    @Before
    fun reset() = TowStubServer.start().reset()

    @After
    fun close() {
        System.clearProperty("stub.update.apk")
        page.controller.pause().stop().destroy()
    }

    private fun signIn() {
        page = DriverPage.start().also { it.signIn() }
    }

    /**
     * Version 7 of this app as its build would make it (aapt, then a v1 signature with the app's
     * key), served by the stub as the newest release. Android's package manager reads the signer
     * of an installed app and of an APK and Robolectric's does not: here the host gives both, the
     * APK's from its verified JAR signature.
     */
    private fun release(): File {
        val dir = Files.createTempDirectory("update").toFile()
        File(dir, "AndroidManifest.xml").writeText("""<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="ru.lorromex.towdriver" android:versionCode="7" android:versionName="0.4.1"><application /></manifest>""")
        assertEquals(0, ProcessBuilder("aapt", "package", "-M", "$dir/AndroidManifest.xml", "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", "$dir/unsigned.apk").inheritIO().start().waitFor())
        val keys = KeyStore.getInstance("PKCS12").apply { File("stubs/stub-tls.p12").inputStream().use { load(it, "changeit".toCharArray()) } }
        val certificates = CertificateFactory.getInstance("X.509").generateCertPath(keys.getCertificateChain("tow-stub").toList())
        val apk = File(dir, "update.apk")
        ZipFile(File(dir, "unsigned.apk")).use { zip -> apk.outputStream().use { JarSigner.Builder(keys.getKey("tow-stub", "changeit".toCharArray()) as PrivateKey, certificates).build().sign(zip, it) } }
        System.setProperty("stub.update.apk", apk.path)
        val signer = JarFile(apk).use { jar -> jar.getJarEntry("AndroidManifest.xml").also { jar.getInputStream(it).readAllBytes() }.codeSigners.single().signerCertPath.certificates[0] }
        fun signed(by: ByteArray) = ReflectionHelpers.callConstructor(SigningInfo::class.java).also { Shadow.extract<ShadowSigningInfo>(it).setSignatures(arrayOf(Signature(by))) }
        val host = shadowOf(app.packageManager)
        host.getInternalMutablePackageInfo(app.packageName).signingInfo = signed(certificates.certificates[0].encoded)
        val archive = app.packageManager.getPackageArchiveInfo(apk.path, 0)!!.apply { signingInfo = signed(signer.encoded) }
        listOf("verified-update.part", "verified-update.apk").forEach { host.setPackageArchiveInfo(File(app.cacheDir, it).path, archive) }
        // Robolectric's network is metered; the Wi-Fi flag goes off so that this run downloads.
        page.send("updateFlag", "flag" to 1, "value" to false)
        return apk
    }

    @Test
    fun checkUpdateDownloadsVerifiesAndHandsTheReleaseToTheInstaller() {
        signIn()
        val apk = release()
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        page.send("checkUpdate")
        page.await { prefs.contains("ready") }
        assertEquals(AppUpdates.sha(apk), AppUpdates.sha(File(app.cacheDir, "verified-update.apk")))
        // In use just now, so the background run leaves the install to the driver: "system".
        page.send("system")
        page.idle()
        val update = Robolectric.buildActivity(UpdateActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val installer = app.packageManager.packageInstaller
        // The session is committed once the APK is written: then it holds the result's receiver.
        // It is looked up, not opened: opening a session that the app is about to open makes a second one.
        fun status() = installer.mySessions.singleOrNull()?.let { ReflectionHelpers.getField<Map<Int, PackageInstaller.Session>>(shadowOf(installer), "sessions")[it.sessionId] }
            ?.let { ReflectionHelpers.getField<android.content.IntentSender?>(Shadow.extract<ShadowPackageInstaller.ShadowSession>(it), "statusReceiver") }
        page.await { status() != null }
        val session = installer.mySessions.single().sessionId
        status()!!.sendIntent(app, 0, Intent().putExtra(PackageInstaller.EXTRA_SESSION_ID, session).putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS), null, null)
        page.await { !prefs.contains("ready") && update.get().isFinishing }
    }

    @Test
    fun aResumedDownloadThatFailsItsSha256IsRefused() {
        signIn()
        val apk = release()
        // An earlier run of this release left a part whose bytes are wrong: the download goes on
        // after them (Range) and the whole no longer matches the feed's SHA-256.
        File(app.cacheDir, "verified-update.part").writeBytes(ByteArray(100))
        prefs.edit().putString("download_sha", AppUpdates.sha(apk)).commit()
        page.send("checkUpdate")
        page.await { prefs.getString("status", "") == "Обновление не прошло проверку" }
        assertFalse(File(app.cacheDir, "verified-update.part").exists() || prefs.contains("ready"))
    }

    @Test
    fun theFlagsChangeTheSchedule() {
        signIn()
        val work = WorkManager.getInstance(app)
        fun periodic() = work.getWorkInfosForUniqueWork("app-updates").get().single()
        assertEquals(NetworkType.UNMETERED, periodic().constraints.requiredNetworkType)
        page.send("updateFlag", "flag" to 1, "value" to false)
        page.await { !it.getBoolean("wifi") && periodic().constraints.requiredNetworkType == NetworkType.CONNECTED }
        page.send("updateFlag", "flag" to 0, "value" to false)
        page.await { !it.getBoolean("automatic") && periodic().state == WorkInfo.State.CANCELLED }
    }
}
