/*
 * A WebView that serves a local driver page from the app's assets under the appassets virtual host
 * and refuses every other request. The two sides talk through a WebMessageChannel. Each time
 * index.html finishes loading, a new port pair is created: the app keeps one port to receive JSON
 * commands and hands the other to the page. Commands reach action only after the page sends a
 * ready message. display pushes snapshot strings to the page, and the latest one is replayed when
 * ready arrives. release tears the channel down and destroys the view.
 */
package ru.lorromex.courier

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.webkit.WebMessage
import android.webkit.WebMessagePort
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import org.json.JSONObject

@SuppressLint("SetJavaScriptEnabled")
internal class DriverView(context: Context, private val action: (JSONObject) -> Unit) : WebView(context) {
    /**
     * Holds the app's end of the current channel. It is replaced on every page load, and onMessage
     * compares against it to ignore stale ports.
     */
    private var port: WebMessagePort? = null
    /**
     * Becomes true only after the current page sends ready; it gates both command forwarding and
     * snapshot posting.
     */
    private var ready = false
    /**
     * Holds the last snapshot given to display; an empty value means there is nothing to replay.
     */
    private var latest = ""

    init {
        setBackgroundColor(Color.rgb(8, 11, 15))
        settings.javaScriptEnabled = true
        settings.allowFileAccess = false
        settings.allowContentAccess = false
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        settings.domStorageEnabled = false
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webViewClient = object : WebViewClient() {
            // Every request is answered here, so content only ever comes from the assets, and
            // anything else gets a 404.
            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
                val url = request.url
                val path = url.path.orEmpty()
                // Matches a single file name directly under /driver/; a path with a further slash
                // fails the match.
                val safeName = Regex("/driver/[a-zA-Z0-9_.-]+")
                // The type is taken from the text after the last dot, so /driver/app.js gives
                // application/javascript, and an unknown extension gives an empty string, which
                // the check below rejects.
                val mime = when (path.substringAfterLast('.')) {
                    "html" -> "text/html"
                    "js" -> "application/javascript"
                    "css" -> "text/css"
                    "ttf" -> "font/ttf"
                    "png" -> "image/png"
                    "webp" -> "image/webp"
                    else -> ""
                }
                val host = url.authority
                if (url.scheme == "https" && host == "appassets.androidplatform.net" && safeName.matches(path) && request.method == "GET" && mime.isNotEmpty()) {
                    // The asset path is the URL path without its leading slash, for example
                    // driver/index.html. If the asset is missing, open throws, runCatching turns
                    // that into null, and the request falls through to 404.
                    runCatching { context.assets.open(path.removePrefix("/")) }.getOrNull()?.let {
                        // Text and JavaScript are served with UTF-8 encoding; fonts and images get
                        // a null encoding.
                        return WebResourceResponse(mime, if (mime.startsWith("text") || mime.contains("javascript")) "UTF-8" else null, it)
                    }
                }
                return WebResourceResponse("text/plain", "UTF-8", 404, "Not Found", emptyMap(), null)
            }

            override fun onPageFinished(view: WebView, url: String) {
                // Only loads of the driver page itself set up a channel.
                if (url == "https://appassets.androidplatform.net/driver/index.html" && view.url == "https://appassets.androidplatform.net/driver/index.html") {
                    // Closing the old port before creating new ones cuts off the previous page's
                    // channel.
                    ready = false
                    port?.close()
                    val ports = createWebMessageChannel()
                    port = ports[0]
                    ports[0].setWebMessageCallback(object : WebMessagePort.WebMessageCallback() {
                        override fun onMessage(sender: WebMessagePort, message: WebMessage) {
                            if (ports[0] != port || view.url != "https://appassets.androidplatform.net/driver/index.html") return
                            val body = message.data ?: return
                            // Bodies longer than 16,000 characters, or that are not valid JSON
                            // objects, are dropped silently.
                            if (body.length > 16_000) return
                            val command = runCatching { JSONObject(body) }.getOrNull() ?: return
                            // Commands that arrive before ready are discarded rather than queued.
                            if (command.optString("action") == "ready") {
                                ready = true
                                if (latest.isNotEmpty()) ports[0].postMessage(WebMessage(latest))
                            } else if (ready) action(command)
                        }
                    })
                    // Hands ports[1] to the page with the data driver, addressed only to the
                    // appassets origin.
                    postWebMessage(WebMessage("driver", arrayOf(ports[1])), Uri.parse("https://appassets.androidplatform.net"))
                }
            }

            // Returning true cancels every navigation, which keeps the view on the driver page.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean = true
        }
        loadUrl("https://appassets.androidplatform.net/driver/index.html")
    }

    /**
     * A snapshot is sent only if it differs from the last one; before ready it is just stored for
     * the replay.
     */
    fun display(snapshot: String) {
        if (latest != snapshot) {
            latest = snapshot
            if (ready) port?.postMessage(WebMessage(latest))
        }
    }

    /**
     * Calls androidBack only if the page defines it, and the result is ignored.
     */
    fun back() = evaluateJavascript("window.androidBack && androidBack()", null)

    /**
     * Clearing ready and port first makes late messages fail the port check; the view must not be
     * used afterwards.
     */
    fun release() {
        ready = false
        port?.close()
        port = null
        stopLoading()
        destroy()
    }
}
