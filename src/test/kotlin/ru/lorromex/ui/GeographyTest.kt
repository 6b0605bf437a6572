/*
 * Robolectric tests of the driver page's geography features, run against the stub server: the
 * route panel that resolves, draws and hands off a leg, the native map laid over the page's map
 * rectangle, and the address field's suggestions and places. Before each test the server's state
 * is seeded again, and each test signs in through a fresh page, which is destroyed after it.
 * take() moves order 101 on the server directly, then refreshes the page and waits until the page
 * shows the order at the expected stage.
 */
package ru.lorromex.ui

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.lorromex.courier.TowApi
import ru.lorromex.courier.orderRoute
import ru.lorromex.courier.towStages
import stubs.DriverPage
import stubs.TowStubServer

@RunWith(RobolectricTestRunner::class)
class GeographyTest {
    private lateinit var page: DriverPage
    /**
     * A getter, so it always reads the state of the current page.
     */
    private val vm get() = page.vm

    /**
     * Reseeding gives every test order 101 new and order 104 already assigned to the driver.
     */
    @Before
    fun reset() = TowStubServer.start().reset()

    @After
    fun close() {
        page.controller.pause().stop().destroy()
    }

    private fun signIn() {
        page = DriverPage.start().also { it.signIn() }
    }

    /** On the server, order 101 taken by the driver and moved on [steps] stages, the driver's point shared; then the page refreshes. */
    private fun take(steps: Int) {
        runBlocking {
            // Sends the current capture time so the server reports this point as fresh. The map
            // test looks for this pin.
            TowApi.call("location/me", vm.session, "PUT", JSONObject().put("latitude", 56.47).put("longitude", 84.95).put("captured_at", Instant.now().toString()))
            var order = vm.orders.first { it.optInt("id") == 101 }
            // Accepting only a new order lets a second take() continue from the accepted stage.
            if (order.optString("status") == "new") order = TowApi.call("tow/orders/101/accept", vm.session, "POST")
            repeat(steps) {
                // Each step names the stage after the current one and passes the current version,
                // both of which the server checks. Steps count from towStages[0]: take(3) right
                // after take(0) gives towStages[3].
                order = TowApi.call("tow/orders/101/stage", vm.session, "POST", JSONObject()
                    .put("stage", towStages[towStages.indexOf(order.getString("stage")) + 1]).put("expected_version", order.getInt("version")))
            }
        }
        page.send("refresh")
        // Waiting for this stage keeps later clicks from reading the order list from before the
        // refresh.
        page.await { !it.optBoolean("busy") && vm.orders.any { o -> o.optInt("id") == 101 && o.optString("stage") == towStages[steps] } }
    }

    /**
     * Fails through await once ten seconds pass without any node showing the text.
     */
    private fun shown(text: String) = page.await { text in page.texts() }

    @Test
    fun routePanelResolvesTheLegDrawsItAndOpensTheNavigator() {
        signIn()
        take(0)
        page.send("route", "id" to 101)
        shown("Найти маршрут")
        page.click("Найти маршрут")
        // Before loading, both ends are the pickup: the server's collision message.
        shown("Адреса подачи и назначения совпадают: Томск, проспект Ленина, 10")
        // With three more stages done, the panel routes from the pickup to the destination
        // instead.
        take(3)
        page.click("Найти маршрут")
        shown("Томск, проспект Ленина, 10 → Томск, улица Фрунзе, 120. Маршрут построен.")
        // The first WebView is the page's own, so the second is the map.
        val map = page.await { page.webs().size == 2 }.let { page.webs()[1] }
        assertTrue(shadowOf(map).lastLoadDataWithBaseURL.data.contains("key:\"stub-map-key\""))
        // The map's script runs only after a finished load, so the load is finished by hand here.
        shadowOf(map).webViewClient.onPageFinished(map, "https://maps-host.example/")
        val script = shadowOf(map).lastEvaluatedJavascript
        // The pins carry the stub's coordinates for both addresses. The route below is in [lon,
        // lat] order, from pickup to destination.
        assertTrue(script, script.contains("\"latitude\":56.4805,\"longitude\":84.9453,\"id\":1"))
        assertTrue(script, script.contains("\"latitude\":56.472,\"longitude\":85.006,\"id\":2"))
        assertTrue(script, script.contains("paintRoute([[[84.9453,56.4805],") && script.contains(",[85.006,56.472]]])"))
        page.click("Где точно?")
        shown("Открываем навигатор для выбранной площадки.")
        // The navigator is sent the destination's point.
        assertEquals("yandexnavi://build_route_on_map?lat_to=56.472&lon_to=85.006", shadowOf(page.activity).nextStartedActivity.dataString)
    }

    @Test
    fun nativeMapCoversThePagesMapRectAndPaintsTheLatestPins() {
        signIn()
        page.send("mapRect", "x" to 10, "y" to 100, "w" to 300, "h" to 200)
        val map = page.await { page.webs().size == 2 }.let { page.webs()[1] }
        val density = page.activity.resources.displayMetrics.density
        // The page gives the rectangle in dp. Example: x 10, y 100, w 300, h 200 gives bounds 10,
        // 100, 310, 300, each times the density.
        assertEquals(listOf(10f, 100f, 310f, 300f).map { it * density }, page.node("Карта 2ГИС").boundsInRoot.run { listOf(left, top, right, bottom) })
        // The chosen order's pickup: 104, assigned to the driver, then 101 once it is in progress.
        assertTrue(shadowOf(map).lastEvaluatedJavascript.contains("\"latitude\":56.46,\"longitude\":84.97,\"id\":2"))
        take(0)
        // Once 101 is in progress, its pickup at 56.4805 becomes the chosen pin.
        page.await { shadowOf(map).lastEvaluatedJavascript.contains("56.4805") }
        shadowOf(map).webViewClient.onPageFinished(map, "https://maps-host.example/")
        val script = shadowOf(map).lastEvaluatedJavascript
        assertTrue(script, script.contains("\"latitude\":56.47,\"longitude\":84.95,") && script.contains("\"latitude\":56.4805,\"longitude\":84.9453,\"id\":2"))
        // A zero width removes the native map, which leaves only the page's WebView.
        page.send("mapRect", "x" to 10, "y" to 100, "w" to 0, "h" to 200)
        page.await { page.webs().size == 1 }
    }

    @Test
    fun addressFieldListsSuggestionsAndPlacesAndSaysWhenThereAreNone() {
        signIn()
        // A separate activity hosts two address fields outside the driver page.
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        var picked = JSONObject()
        host.get().setContent {
            Column {
                var address by remember { mutableStateOf("") }
                var signedOut by remember { mutableStateOf("") }
                GeoAddressField("Адрес подачи", address, { address = it }, orderRoute(vm)) { picked = it }
                // This field calls without a session, so the server refuses the geo request and
                // the field shows its fallback text.
                GeoAddressField("Без входа", signedOut, { signedOut = it }, { path, _ -> TowApi.call(path) })
            }
        }
        page.type("Адрес подачи", "ленина")
        page.type("Без входа", "ленина")
        shown("Томск, проспект Ленина, 36")
        shown("Подсказки недоступны. Адрес можно ввести вручную.")
        page.click("Томск, проспект Ленина, 36")
        // Picking a suggestion closes the list, so the other Lenina suggestion disappears.
        page.await { "Томск, проспект Ленина, 10" !in page.texts() }
        assertEquals("Томск, проспект Ленина, 36", picked.getString("label"))
        page.click("Организации")
        // The organisations search shows name · label.
        shown("Томский государственный университет · Томск, проспект Ленина, 36")
        // The @After method closes only the page's activity, so this one is closed here.
        host.pause().stop().destroy()
    }
}
