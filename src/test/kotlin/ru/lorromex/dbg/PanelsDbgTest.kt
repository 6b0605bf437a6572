package ru.lorromex.dbg

import androidx.compose.ui.platform.AndroidUiDispatcher
import kotlin.coroutines.ContinuationInterceptor
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.DriverPage
import stubs.TowStubServer

@RunWith(RobolectricTestRunner::class)
class PanelsDbgTest {
    private lateinit var page: DriverPage
    @Before fun reset() = TowStubServer.start().reset()
    @After fun close() { page.controller.pause().stop().destroy() }
    fun state() {
        val d = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        val f = listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch", "toRunTrampolined").map { n -> AndroidUiDispatcher::class.java.getDeclaredField(n).apply { isAccessible = true }.get(d) }
        val sent = Class.forName("androidx.compose.ui.platform.GlobalSnapshotManager").getDeclaredField("sent").apply { isAccessible = true }.get(null)
        println("DBG $f sent=$sent choreo=${d.choreographer === android.view.Choreographer.getInstance()}")
    }
    fun run() {
        state()
        page = DriverPage.start()
        state()
        page.send("login", "login" to TowStubServer.LOGIN, "password" to TowStubServer.PASSWORD)
        try { page.await { it.optBoolean("signed") } ; page.send("mapRect", "x" to 1, "y" to 1, "w" to 100, "h" to 100); repeat(3) { page.idle() } } finally { state() }
    }
    @Test fun a() = run()
    @Test fun b() = run()
    @Test fun c() = run()
}
