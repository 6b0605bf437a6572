/*
 * Stand-in for the Android Auto host: it binds a Session as the host's binder does (configure,
 * lifecycle events) and drives it through the same AIDL interfaces (ICarHost, IAppHost,
 * ISurfaceCallback), running the main looper after each call as the host's binder thread would.
 */
package stubs.sdk.androidauto

import android.content.Context
import android.content.Intent
import android.graphics.SurfaceTexture
import android.location.Location
import android.os.IBinder
import android.os.Looper
import android.view.Surface
import androidx.car.app.CarContext
import androidx.car.app.HandshakeInfo
import androidx.car.app.HostInfo
import androidx.car.app.IAppHost
import androidx.car.app.ICarHost
import androidx.car.app.IOnDoneCallback
import androidx.car.app.ISurfaceCallback
import androidx.car.app.Session
import androidx.car.app.SurfaceContainer
import androidx.car.app.serialization.Bundleable
import androidx.car.app.versioning.CarAppApiLevels
import androidx.lifecycle.Lifecycle
import org.robolectric.Shadows.shadowOf

/**
 * Binds a Session by reflectively calling its configure method with a fixed handshake and host
 * info, then feeds it lifecycle events and surface callbacks. After each call it idles the main
 * looper and throws if the session reported a failure.
 */
class CarHost(private val session: Session, context: Context) {
    private var surfaceCallback: ISurfaceCallback? = null
    private lateinit var container: SurfaceContainer
    private var failure: Any? = null

    private val done = object : IOnDoneCallback.Stub() {
        override fun onSuccess(response: Bundleable?) {}
        override fun onFailure(failureResponse: Bundleable?) { failure = failureResponse?.get() }
    }

    private val appHost = object : IAppHost.Stub() {
        // Requests to invalidate, show toasts or show alerts are dropped here, whereas a real host
        // would redraw the screen or display them.
        override fun invalidate() {}
        override fun showToast(text: CharSequence?, duration: Int) {}
        override fun setSurfaceCallback(callback: ISurfaceCallback?) { surfaceCallback = callback }
        override fun sendLocation(location: Location?) {}
        override fun showAlert(alert: Bundleable?) {}
        override fun dismissAlert(alertId: Int) {}
        override fun openMicrophone(request: Bundleable?): Bundleable? = null
    }

    private val carHost = object : ICarHost.Stub() {
        override fun startCarApp(intent: Intent?) {}
        override fun getHost(type: String?): IBinder? = appHost.takeIf { type == CarContext.APP_SERVICE }
        override fun finish() {}
    }

    init {
        call("configure", context, HandshakeInfo("host.stand.in", CarAppApiLevels.getLatest()),
            HostInfo("host.stand.in", 0), carHost, context.resources.configuration)
    }

    fun lifecycle(event: Lifecycle.Event) = runAndIdle { call("handleLifecycleEvent", event) }

    fun surfaceAvailable(width: Int, height: Int, dpi: Int) = runAndIdle {
        container = SurfaceContainer(Surface(SurfaceTexture(0)), width, height, dpi)
        callback().onSurfaceAvailable(Bundleable.create(container), done)
    }

    fun surfaceDestroyed() = runAndIdle { callback().onSurfaceDestroyed(Bundleable.create(container), done) }

    fun scroll(distanceX: Float, distanceY: Float) = runAndIdle { callback().onScroll(distanceX, distanceY) }

    fun scale(focusX: Float, focusY: Float, scaleFactor: Float) = runAndIdle { callback().onScale(focusX, focusY, scaleFactor) }

    private fun callback() = checkNotNull(surfaceCallback) { "the session set no surface callback" }

    private fun runAndIdle(action: () -> Unit) {
        action()
        shadowOf(Looper.getMainLooper()).idle()
        check(failure == null) { "the session failed: $failure" }
    }

    private fun call(name: String, vararg args: Any) {
        Session::class.java.declaredMethods.single { it.name == name }.apply { isAccessible = true }.invoke(session, *args)
    }
}
