/*
 * Provides an address field with delayed server lookups, an embedded web map that draws pins and
 * route lines, and a route panel that combines the two. All three composables share one suspend
 * call function. It takes a relative path such as geo/suggest, geo/config or geo/resolve and
 * returns a JSON object. GeoRoute resolves both addresses, turns the result into two pins and one
 * polyline, and hands them to GisMap. GisMap must fetch a map key before it builds its page.
 * Results live in remembered state and are cleared when their inputs change.
 */
package ru.lorromex.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.net.toUri
import java.net.URLEncoder
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Text field that waits for the user to pause typing, then asks geo/suggest or geo/places for
 * matches and lists up to five of them below the field. Tapping a match writes its label back
 * through onChange and passes the whole item to onSelect. The caller owns value; this composable
 * only reports edits.
 */
@Composable
fun GeoAddressField(
    label: String,
    value: String,
    onChange: (String) -> Unit,
    call: suspend (String, JSONObject?) -> JSONObject,
    onSelect: (JSONObject) -> Unit = {}
) {
    // Parsed objects from the last response's items array. Each must carry a string label, and a
    // name in places mode, because the rows read them directly.
    var items by remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    var mode by remember { mutableStateOf("suggest") } // режим поиска: suggest или places
    var unavailable by remember { mutableStateOf("") }
    // Label last picked from the list. When value equals it, the lookup is skipped, so a pick does
    // not trigger a new query and reopen the list.
    var selectedAddress by remember { mutableStateOf("") }
    // пауза перед запросом, чтобы не искать на каждую букву
    LaunchedEffect(value, mode) {
        // Keyed on value and mode, so every keystroke or chip switch cancels the running effect,
        // including its delay and any call in flight. Old results are cleared first so they never
        // show under new text.
        items = emptyList(); unavailable = ""
        // Fewer than three non-blank characters means no query. For example, " ab " trims to two
        // characters.
        if (value.trim().length < 3 || value == selectedAddress) return@LaunchedEffect
        // Cancellation lands here while typing continues, so only text held steady for 650 ms
        // reaches the server.
        delay(650)
        try {
            // The query is URL-encoded. For example, "a b&c" becomes q=a+b%26c.
            val path = "geo/$mode?q=${URLEncoder.encode(value, "UTF-8")}"
            // A response without an items array gives an empty list rather than an error.
            items = call(path, null).optJSONArray("items")?.let { arr -> (0 until arr.length()).map { arr.getJSONObject(it) } }.orEmpty()
        } catch (e: CancellationException) { throw e } catch (_: Exception) {
            // подсказки недоступны, адрес вводится вручную
            unavailable = "Подсказки недоступны. Адрес можно ввести вручную."
        }
    }
    Column {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Switching mode restarts the effect for the current text. Clearing selectedAddress
            // lets a picked label be searched again in the other mode.
            FilterChip(mode == "suggest", { mode = "suggest"; selectedAddress = "" }, { Text("Подсказки") })
            FilterChip(mode == "places", { mode = "places"; selectedAddress = "" }, { Text("Организации") })
        }
        // Input is cut to 255 characters before it reaches the caller. The field shows whatever
        // value the caller passes back.
        OutlinedTextField(value, { onChange(it.take(255)) }, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true)
        // In places mode a row reads "name · label"; in suggest mode it shows the label alone.
        items.take(5).forEach { item ->
            // запоминаем выбранную строку, чтобы не искать её повторно
            Text((if (mode == "places") item.optString("name") + " · " else "") + item.getString("label"), modifier = Modifier.fillMaxWidth().clickable { selectedAddress = item.getString("label"); items = emptyList(); onChange(selectedAddress); onSelect(item) }.padding(12.dp), color = MaterialTheme.colorScheme.onSurface, fontSize = 13.sp)
        }
        if (unavailable.isNotEmpty()) Text(unavailable, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
    }
}

// карта 2ГИС с точками по координатам
@SuppressLint("SetJavaScriptEnabled")
@Composable fun GisMap(pins: JSONArray, call: suspend (String, JSONObject?) -> JSONObject, demo: Boolean = false, modifier: Modifier = Modifier, routes: JSONArray = JSONArray()) {
    // Map key from geo/config. While it is empty, a placeholder box is drawn instead of the web
    // view.
    var key by remember { mutableStateOf("") }
    var failure by remember { mutableStateOf("") }
    // `<` в JSON точек экранирован
    val payload = pins.toString().replace("<", "\\u003c")
    // Keyed only on demo, so the key is fetched once when this enters composition and again only
    // if demo changes. New pins never refetch it.
    LaunchedEffect(demo) {
        key = ""; failure = ""
        if (demo) return@LaunchedEffect
        try {
            key = call("geo/config", null).optString("map_key")
            // optString returns an empty string when map_key is absent, which is treated as not
            // configured.
            if (key.isEmpty()) failure = "Карта 2ГИС ещё не настроена"
        } catch (e: CancellationException) { throw e } catch (_: Exception) {
            failure = "Карта недоступна. Проверьте интернет и повторите вход."
        }
    }
    // The placeholder shows the demo text, the failure message, or a loading line while failure is
    // still blank.
    if (demo || key.isEmpty()) {
        Box(modifier.background(Color(0xFF152233)).semantics { contentDescription = if (demo) "Демонстрационная схема" else "Загрузка карты" }, contentAlignment = Alignment.TopStart) {
            Column(Modifier.padding(20.dp)) {
                Text(if (demo) "ДЕМОНСТРАЦИЯ · ТОМСК" else "2ГИС", color = Color(0xFF9AA7B8))
                Text(if (demo) "Карта 2ГИС доступна после входа. В демонстрации лимит API не расходуется." else failure.ifBlank { "Загрузка карты…" }, color = Color.White, fontSize = 12.sp)
            }
        }
        return
    }
    // Rebuilt only when key changes. JSONObject.quote turns the key into a quoted script string.
    // The page defines render and paintRoute. render tracks markers by String(id), redraws each
    // given id at its coordinates and destroys ids no longer present. Only on the first non-empty
    // call does it move the camera: one pin centres the map, several fit their bounds with padding
    // and zoom capped at 15. paintRoute removes the previous polylines and draws one per
    // coordinate list.
    val html = remember(key) {
        "<!doctype html><html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><style>html,body{margin:0;height:100%;background:#152233}#map{position:fixed;inset:0}</style><script src=\"https://mapgl.2gis.com/api/js/v1\"></script></head><body><div id=\"map\"></div><script>\n" +
        "    const m=new mapgl.Map('map',{key:${JSONObject.quote(key)},center:[84.9744,56.4977],zoom:13,pitch:0,rotation:0,enableTrackResize:true});let markers=new Map(),focused=false;\n" +
        // render обновляет маркеры и подгоняет карту к точкам только при первом показе
        "    window.render=function(p){let ids=new Set();p.forEach(d=>{ids.add(String(d.id));let v=markers.get(String(d.id));if(!v){v=new mapgl.CircleMarker(m,{coordinates:[d.longitude,d.latitude],radius:9,color:d.color||'#f20d38',strokeColor:'#ffffff',strokeWidth:2});markers.set(String(d.id),v)}else {v.destroy();markers.set(String(d.id),new mapgl.CircleMarker(m,{coordinates:[d.longitude,d.latitude],radius:9,color:d.color||'#f20d38',strokeColor:'#ffffff',strokeWidth:2}))}});markers.forEach((v,id)=>{if(!ids.has(id)){v.destroy();markers.delete(id)}});if(!focused&&p.length){const xs=p.map(d=>d.longitude),ys=p.map(d=>d.latitude);if(p.length===1)m.setCenter([xs[0],ys[0]]);else m.fitBounds({southWest:[Math.min(...xs),Math.min(...ys)],northEast:[Math.max(...xs),Math.max(...ys)]},{padding:{top:90,bottom:90,left:40,right:40},maxZoom:15});focused=true}};\n" +
        "    window.paintRoute=function(lines){(window.routeLines||[]).forEach(l=>l.destroy());window.routeLines=lines.map(l=>new mapgl.Polyline(m,{coordinates:l,color:'#f20d38',width:5}));};</script></body></html>"
    }
    // The factory runs once per view. update runs on every recomposition and pushes the current
    // pins and routes. onPageFinished sends the latest script once loading ends. The window guards
    // skip the calls until the page script has defined both functions.
    val latest = rememberUpdatedState("if(window.render)render($payload);if(window.paintRoute)paintRoute($routes)")
    AndroidView(
        {
            WebView(it).apply {
                setBackgroundColor(Color(0xFF152233).toArgb())
                // The map page relies on its script, so JavaScript must be on.
                settings.javaScriptEnabled = true
                // страница не читает локальные файлы и не смешивает HTTP с HTTPS
                settings.allowFileAccess = false; settings.allowContentAccess = false
                settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView?, url: String?) {
                        view?.evaluateJavascript(latest.value, null)
                    }
                }
                // An https base URL gives the inline page a secure origin, so its external script
                // loads despite the never-allow mixed-content mode.
                loadDataWithBaseURL("https://maps-host.example", html, "text/html", "UTF-8", null)
            }
        },
        modifier.semantics { contentDescription = "Карта 2ГИС" },
        onRelease = { it.stopLoading(); it.destroy() },
        update = { it.evaluateJavascript("if(window.render)render($payload);if(window.paintRoute)paintRoute($routes)", null) }
    )
}

/**
 * Two buttons around an optional map. The first resolves origin and destination into two points
 * and a line; the second opens a navigator deep link toward the destination. preset, when given,
 * replaces the first server call.
 */
@Composable fun GeoRoute(origin: String, destination: String, call: suspend (String, JSONObject?) -> JSONObject, preset: JSONObject? = null) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var loading by remember { mutableStateOf(false) }
    var status by remember { mutableStateOf("") }
    // Last successful resolve response. While it is non-null, the first button is disabled and the
    // map is shown.
    var coords by remember { mutableStateOf<JSONObject?>(null) }
    // A one-element array that wraps the geometry points, because paintRoute expects a list of
    // lines.
    var line by remember { mutableStateOf(JSONArray()) }
    // Changing either address drops the cached result, which re-enables the button and hides the
    // map.
    LaunchedEffect(origin, destination) { coords = null; status = "" }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
        RaisedOutlinedButton({
            scope.launch {
                loading = true; status = if (coords == null) "Определяем точный маршрут…" else "Пересчитываем маршрут…"
                try {
                    // повторное нажатие блокирует сама кнопка, пока идёт загрузка
                    val r = coords ?: preset ?: call("geo/resolve?origin=${URLEncoder.encode(origin, "UTF-8")}&destination=${URLEncoder.encode(destination, "UTF-8")}", null)
                    // On a collision the server message is shown, or a default one. coords stays
                    // null, so the button remains usable.
                    if (r.optBoolean("collision")) status = r.optString("message").ifEmpty { "Направление требует уточнения." }
                    else {
                        // A missing a or b throws and falls into the generic failure message
                        // below.
                        val a = r.getJSONObject("a"); val b = r.getJSONObject("b")
                        val geometry = r.optJSONArray("geometry") ?: JSONArray()
                        // Copies each point into one inner line. For example, geometry
                        // [[1,2],[3,4]] becomes [[[1,2],[3,4]]], and a missing geometry becomes
                        // [[]].
                        line = JSONArray().put(JSONArray().apply { for (i in 0 until geometry.length()) put(geometry.getJSONArray(i)) })
                        // Set after line so the map first appears with its route already present.
                        coords = r
                        status = "${a.getString("label")} → ${b.getString("label")}. Маршрут построен."
                    }
                } catch (e: CancellationException) { throw e } catch (_: Exception) {
                    status = "Не удалось построить маршрут без хотя бы одной уточнённой точки."
                }
                // Reached after both success and handled failure; a cancelled launch skips it.
                loading = false
            }
        }, Modifier.fillMaxWidth(), enabled = !loading && coords == null, content = {
            if (loading) {
                CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                Spacer(Modifier.width(8.dp))
            }
            Text("Найти маршрут")
        })
        if (status.isNotEmpty()) Text(status, fontSize = 12.sp)
        // Pins are copies made via toString, so adding id and color leaves coords untouched. The
        // page reads latitude and longitude, which each copy takes from lat and lon. Point a gets
        // id 1 and a green colour. Point b gets id 2 and the page's default colour. Fixed ids let
        // render update the same markers.
        coords?.let { c ->
            val pin = { p: JSONObject -> JSONObject(p.toString()).put("latitude", p.opt("lat")).put("longitude", p.opt("lon")) }
            val pins = JSONArray()
                .put(pin(c.getJSONObject("a")).put("id", 1).put("color", "#55df9d"))
                .put(pin(c.getJSONObject("b")).put("id", 2))
            // Not a demo, so GisMap fetches its own key.
            GisMap(pins, call, modifier = Modifier.fillMaxWidth().height(240.dp), routes = line)
        }
        // Enabled whenever nothing is loading, even before a route is resolved.
        RaisedButton({
            scope.launch {
                loading = true
                try {
                    // Uses the cached resolve result when present, otherwise asks geo/resolve.
                    // Only its b point is used.
                    val d = coords ?: call("geo/resolve?origin=${URLEncoder.encode(destination, "UTF-8")}&destination=${URLEncoder.encode(destination, "UTF-8")}", null)
                    val place = d.getJSONObject("b")
                    // Point b must hold numeric lat and lon, which become the deep link's target.
                    val intent = Intent(Intent.ACTION_VIEW, "yandexnavi://build_route_on_map?lat_to=${place.getDouble("lat")}&lon_to=${place.getDouble("lon")}".toUri())
                    // If no app handles the link, startActivity throws, and the catch below
                    // reports the failure.
                    context.startActivity(intent)
                    status = "Открываем навигатор для выбранной площадки."
                } catch (e: CancellationException) { throw e } catch (_: Exception) {
                    status = "Навигатор не открылся. Проверьте службы геолокации."
                }
                // Re-enables both buttons after the attempt, whether it succeeded or failed.
                loading = false
            }
        }, Modifier.fillMaxWidth(), enabled = !loading, content = { Text("Где точно?") })
    }
}
