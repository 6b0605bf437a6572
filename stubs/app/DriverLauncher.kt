/*
 * Host stand-in (stubs/): starts the app from MainActivity under Robolectric, the Android host
 * here, with the stub server running, and plays the WebView's part for the driver page: it
 * finishes the page load, takes the port that the app hands to the page, sends the page's actions
 * and reads back the snapshots. main() lets a person type the actions as JSON lines on standard
 * input (a line "png FILE" saves a picture of the screen, "click TEXT" presses the app's button
 * that shows TEXT, a dialog's too, "push {JSON}" delivers a push message as Google's service does)
 * and prints each new snapshot and each notification that the app posts.
 */
package stubs

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.webkit.WebMessage
import android.webkit.WebView
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.ViewModelProvider
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.impl.WorkManagerImpl
import com.google.firebase.FirebaseApp
import java.io.File
import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.TimeUnit
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.RoboWebMessagePort
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import ru.lorromex.courier.MainActivity
import ru.lorromex.courier.TowState

class DriverPage(val controller: ActivityController<MainActivity>) {
    val activity: MainActivity get() = controller.get()
    private lateinit var port: RoboWebMessagePort
    private var seen = 0
    private val running = mutableMapOf<String, ServiceController<out Service>>()
    private val shown = Collections.newSetFromMap(IdentityHashMap<Notification, Boolean>())

    /** The WebView showing the driver page. */
    fun web(): WebView = views(activity.window.decorView).filterIsInstance<WebView>().first()

    /** Every WebView in the windows: the page's, then the maps over it or in a dialog. */
    fun webs(): List<WebView> = windows().filterIsInstance<WebView>()

    /** What the Compose nodes of all windows (the activities', dialogs') show or describe, one string a node. */
    fun texts(): List<String> = nodes().map(::text).filter(String::isNotEmpty)

    /** The first Compose node that shows or describes [text] and, when given, takes [action]. */
    fun node(text: String, action: SemanticsPropertyKey<*>? = null) = nodes().first { text(it) == text && (action == null || action in it.config) }

    /** Taps the node that shows [text]. */
    fun click(text: String) = node(text, SemanticsActions.OnClick).config[SemanticsActions.OnClick].action!!()

    /** Types [value] into the field labelled [label]. */
    fun type(label: String, value: String) = node(label, SemanticsActions.SetText).config[SemanticsActions.SetText].action!!(AnnotatedString(value))

    /** The app's state behind the screen. */
    val vm: TowState get() = ViewModelProvider(activity)[TowState::class.java]

    /** Logs the seed driver in through the page and waits for the loaded board. */
    fun signIn(): JSONObject {
        send("login", "login" to TowStubServer.LOGIN, "password" to TowStubServer.PASSWORD)
        return await { it.optBoolean("signed") && !it.optBoolean("busy") && it.getJSONArray("orders").length() > 0 }
    }

    /** The driver's answer to the app's last permission request, as the system's dialog gives it: the result of the request's activity. */
    fun answerPermissions(granted: Boolean) {
        val request = shadowOf(activity).lastRequestedPermission
        if (granted) shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        val asked = generateSequence { shadowOf(activity).nextStartedActivityForResult }.last { it.requestCode == request.requestCode }.intent
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(request.requestedPermissions.size) { if (granted) 0 else -1 }))
    }

    /** Delivers a push message as Google's service does a high-priority one: the RECEIVE broadcast, [data]'s fields as the message's data. */
    fun push(data: JSONObject) {
        val intent = Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(activity.packageName).addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
        data.keys().forEach { intent.putExtra(it, data.getString(it)) }
        activity.sendBroadcast(intent)
    }

    /** Notifications that the app posted since the last call, as JSON lines: channel, tag, title, text. */
    fun notifications(): List<String> = activity.getSystemService(NotificationManager::class.java).activeNotifications
        .filter { shown.add(it.notification) }
        .map { JSONObject().put("channel", it.notification.channelId).put("tag", it.tag).put("title", it.notification.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString())
            .put("text", it.notification.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString()).toString() }

    /** Runs the services that the app started and destroys those it stopped, as Android would; other apps' (Play services') are not here. */
    fun services() {
        val host = shadowOf(activity.application)
        val name = { intent: Intent -> intent.component?.className ?: activity.packageManager.resolveService(intent, 0)!!.serviceInfo.name }
        generateSequence { host.nextStartedService }.filter { it.`package` != "com.google.android.gms" }.forEach { intent ->
            @Suppress("UNCHECKED_CAST")
            running.getOrPut(name(intent)) { Robolectric.buildService(Class.forName(name(intent)) as Class<Service>).create() }
                .withIntent(intent).startCommand(0, 1)
        }
        generateSequence { host.nextStoppedService }.forEach { running.remove(name(it))?.destroy() }
    }

    /** Finishes the page load as the WebView would, takes the page's port and says ready. */
    fun open(): DriverPage {
        idle()
        shadowOf(web()).webViewClient.onPageFinished(web(), web().url)
        port = shadowOf(web()).createdPorts.last()[1]
        send("ready")
        idle()
        return this
    }

    fun send(action: String, vararg fields: Pair<String, Any?>) {
        val body = JSONObject().put("action", action)
        fields.forEach { (key, value) -> body.put(key, value) }
        post(body.toString())
    }

    /** Sends one message as the page's script would. */
    fun post(body: String) = port.postMessage(WebMessage(body))

    /** The last snapshot that the app sent to the page. */
    fun snapshot(): JSONObject = JSONObject(port.receivedMessages.lastOrNull() ?: "{}")

    /** Snapshots that arrived since the last call. */
    fun fresh(): List<String> = port.receivedMessages.drop(seen).also { seen = port.receivedMessages.size }

    /** Runs the main looper, 16 ms of clock at a time, until [done] holds or ten seconds pass. */
    fun await(done: (JSONObject) -> Boolean): JSONObject {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            idle()
            if (done(snapshot())) return snapshot()
            Thread.sleep(10)
        }
        throw AssertionError("page never got there: " + snapshot())
    }

    fun idle() = ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)

    /** Draws every window (the activity, dialogs) into one PNG. */
    fun png(file: File) {
        val views = WindowManagerGlobal.getInstance().windowViews.ifEmpty { listOf(activity.window.decorView) }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        views.forEach { view ->
            val at = IntArray(2).also(view::getLocationOnScreen)
            canvas.save(); canvas.translate(at[0].toFloat(), at[1].toFloat()); view.draw(canvas); canvas.restore()
        }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    private fun windows() = WindowManagerGlobal.getInstance().windowViews.flatMap(::views)

    /** The nodes of every Compose root, laid out first as a drawn frame would (Robolectric draws none). */
    @OptIn(ExperimentalComposeUiApi::class)
    private fun nodes(): List<SemanticsNode> =
        windows().filterIsInstance<ViewRootForTest>().onEach { it.measureAndLayoutForTest() }.flatMap { tree(it.semanticsOwner.rootSemanticsNode) }

    private fun tree(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::tree)

    private fun text(node: SemanticsNode) =
        (node.config.getOrNull(SemanticsProperties.Text).orEmpty() + node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()).joinToString(" ")

    companion object {
        /**
         * The host's part at a process start: the app's content providers, which Robolectric
         * leaves out, and no view-model factory, FirebaseApp or WorkManager kept from an earlier test's application. Compose's
         * main-thread dispatcher lives as long as the JVM: when an earlier test's looper reset
         * dropped its dispatch message, it stays marked as scheduled and would run nothing again,
         * so the marks are cleared and it dispatches anew.
         */
        fun host() {
            TowStubServer.start()
            val ui = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
            val field = { name: String -> AndroidUiDispatcher::class.java.getDeclaredField(name).apply { isAccessible = true } }
            synchronized(field("lock").get(ui)!!) { listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch").forEach { field(it).setBoolean(ui, false) } }
            ui.dispatch(EmptyCoroutineContext, Runnable {})
            ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
            FirebaseApp.clearInstancesForTest()
            listOf(WorkManagerImpl::class.java to "sDelegatedInstance", WorkManagerImpl::class.java to "sDefaultInstance", AppInitializer::class.java to "sInstance")
                .forEach { (type, name) -> type.getDeclaredField(name).apply { isAccessible = true }.set(null, null) }
            // A device online has a validated network, which WorkManager's network constraints wait for.
            val network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
            shadowOf(network).setNetworkCapabilities(network.activeNetwork, ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR) }
                .also { listOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED).forEach(shadowOf(it)::addCapability) })
            Robolectric.setupContentProvider(InitializationProvider::class.java, "ru.lorromex.towdriver.androidx-startup")
        }

        /** Starts the stub server and MainActivity, then opens the page. */
        fun start(): DriverPage {
            host()
            return DriverPage(Robolectric.buildActivity(MainActivity::class.java).setup()).open()
        }
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DriverLauncher {
    @Test
    fun run() {
        val page = DriverPage.start()
        println("Actions as JSON lines, e.g. {\"action\":\"login\",\"login\":\"${TowStubServer.LOGIN}\",\"password\":\"${TowStubServer.PASSWORD}\"}; png FILE saves the screen; click TEXT presses a dialog's button; allow or deny answers a permission request; push {JSON} delivers a push message; an empty line waits.")
        page.fresh().forEach(::println)
        while (true) {
            val line = readLine()?.trim() ?: break
            when {
                line.startsWith("png ") -> page.png(File(line.removePrefix("png ").trim())).also { println("saved") }
                line.startsWith("click ") -> page.click(line.removePrefix("click ").trim())
                line == "allow" || line == "deny" -> page.answerPermissions(line == "allow")
                line.startsWith("push ") -> page.push(JSONObject(line.removePrefix("push ")))
                line.isNotEmpty() -> page.post(line)
            }
            repeat(60) { page.idle(); page.services(); Thread.sleep(10) }
            page.fresh().forEach(::println)
            page.notifications().forEach { println("notification $it") }
        }
        page.controller.pause().stop().destroy()
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(DriverLauncher::class.java)
            result.failures.forEach { System.err.println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
