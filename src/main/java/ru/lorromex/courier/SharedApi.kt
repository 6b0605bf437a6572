/*
 * Wraps a JSON-over-HTTPS courier service API in suspend functions that all go through the private
 * request, which runs on the IO dispatcher and turns HTTP statuses and network errors into
 * ServerApiException with user-facing Russian messages. login checks the address with
 * safeServerUrl and builds the SharedSession whose baseUrl and bearer token every later call
 * reuses. Location sharing has two paths: a personal endpoint using the main token, and a session
 * whose location-only token comes from startLocationSession and is then used for point updates
 * until DELETE stops it. Responses are parsed with strict org.json getters, outside request's
 * catch blocks, so a missing field surfaces as JSONException.
 */
package ru.lorromex.courier

import android.location.Location
import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URI
import java.net.URL
import java.time.Instant
import java.util.Locale
import javax.net.ssl.SSLException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

object SharedApi {
    /**
     * The HTTP method follows the body: null means GET, anything else POST, and the path always
     * gets the /api/v1/ prefix; the reply must be a JSON object or the constructor throws.
     */
    suspend fun geo(session: SharedSession, path: String, body: JSONObject? = null): JSONObject {
        return JSONObject(request(session.baseUrl, session.token, "/api/v1/$path",
            if (body == null) "GET" else "POST", body))
    }

    /** Starts a location session and returns a location-only credential with its lifetime. */
    suspend fun startLocationSession(session: SharedSession): LocationTicket {
        val json = JSONObject(request(session.baseUrl, session.token,
            "/api/v1/location/session", "POST"))
        // Only the token is replaced in the copy, so the base address carries over; expires_in is
        // passed through as a number without unit conversion.
        return LocationTicket(session.copy(token = json.getString("location_token")),
            json.getLong("expires_in"))
    }

    /**
     * Callers must pass the ticket's session here so the location-only token authorizes the point.
     * Instant.toString yields ISO-8601 in UTC, for example time 0 gives 1970-01-01T00:00:00Z.
     */
    suspend fun shareSessionLocation(session: SharedSession, location: Location) {
        request(session.baseUrl, session.token, "/api/v1/location/session/point",
            "PUT", JSONObject()
                .put("latitude", location.latitude)
                .put("longitude", location.longitude)
                .put("accuracy_m", location.accuracy)
                .put("captured_at", Instant.ofEpochMilli(location.time).toString()))
    }

    /**
     * Uses the same path as session start, with DELETE instead of POST.
     */
    suspend fun stopLocationSession(session: SharedSession) {
        request(session.baseUrl, session.token, "/api/v1/location/session", "DELETE")
    }

    /** Sends a POST request to the validated HTTPS server address. */
    suspend fun pushRequest(base: String, token: String?, path: String,
                            body: JSONObject?): String =
        request(safeServerUrl(base), token, path, "POST", body)

    /**
     * Same payload as the session point, but sent to the caller's own endpoint with the main
     * token.
     */
    suspend fun shareLocation(session: SharedSession, location: Location) {
        request(session.baseUrl, session.token, "/api/v1/location/me", "PUT", JSONObject()
            .put("latitude", location.latitude)
            .put("longitude", location.longitude)
            .put("accuracy_m", location.accuracy)
            .put("captured_at", Instant.ofEpochMilli(location.time).toString()))
    }

    suspend fun stopLocation(session: SharedSession) {
        request(session.baseUrl, session.token, "/api/v1/location/me", "DELETE")
    }

    fun safeServerUrl(input: String): String {
        val uri = try { URI(input.trim()) } catch (_: Exception) {
            throw ServerApiException("Введи адрес сервера, начиная с https://"); }
        if (uri.scheme?.lowercase(Locale.ROOT) != "https" || uri.host.isNullOrBlank() ||
            uri.userInfo != null || uri.query != null || uri.fragment != null ||
            (uri.path != null && uri.path != "" && uri.path != "/")) {
            throw ServerApiException("Требуется полный HTTPS-адрес домена без пути и пароля")
        }
        return "https://" + uri.rawAuthority.trimEnd('/')
    }

    internal suspend fun request(baseUrl: String, token: String?, path: String,
                                method: String = "GET", body: JSONObject? = null): String =
        withContext(Dispatchers.IO) {
        // The path is appended as is and starts with "/", so the base must have no trailing slash,
        // which safeServerUrl guarantees for sessions made by login.
        val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
        try {
            // With redirects off, a 3xx reply is not followed and ends in the else branch below as
            // an error.
            connection.instanceFollowRedirects = false
            connection.connectTimeout = 8000
            connection.readTimeout = 12000
            connection.requestMethod = method
            connection.setRequestProperty("Accept", "application/json")
            token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                // Kotlin's toByteArray defaults to UTF-8, matching the declared charset.
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            val responseCode = connection.responseCode
            // errorStream can be null when there is no body; the safe-call chain with orEmpty then
            // gives "".
            val stream = if (responseCode in 200..299) connection.inputStream else connection.errorStream
            val response = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            if (responseCode in 200..299) return@withContext response
            // A non-JSON error body or a missing detail gives "", so the generic HTTP code message
            // is used instead.
            val detail = runCatching { JSONObject(response).optString("detail") }.getOrDefault("")
            val message = when (responseCode) {
                401 -> "Сессия истекла или неверный логин и пароль"
                403 -> "Недостаточно прав для действия"
                404 -> "Заказ не найден или уже назначен другому курьеру"
                409 -> "Данные изменились. Обнови список заказов"
                // This mapping applies to every call, not only login.
                429 -> "Слишком много попыток входа. Попробуй позднее"
                in 500..599 -> "Сервер временно недоступен"
                else -> detail.ifBlank { "Ошибка сервера HTTP $responseCode" }
            }
            throw ServerApiException(message, responseCode)
        } catch (error: ServerApiException) {
            throw error
        } catch (error: SSLException) {
            throw ServerApiException("Ошибка HTTPS. Проверь сертификат сервера")
        } catch (error: SocketTimeoutException) {
            throw ServerApiException("Сервер долго не отвечает. Проверь интернет")
        } catch (error: IOException) {
            throw ServerApiException("Нет связи с сервером. Проверь адрес и интернет")
        } finally {
            // Runs on the success return as well, so each call uses a fresh connection.
            connection.disconnect()
        }
    }

    /**
     * The login is trimmed but the password is sent exactly as typed. Accounts whose service_kind
     * is "tow" are rejected even after the server accepts the credentials, and a blank token is
     * refused, so any session returned has a usable token.
     */
    suspend fun login(baseInput: String, username: String, password: String): SharedSession {
        val baseUrl = safeServerUrl(baseInput)
        val body = JSONObject().put("login", username.trim()).put("password", password)
        val json = JSONObject(request(baseUrl, null, "/api/v1/auth/login", "POST", body))
        val user = json.getJSONObject("user")
        if (user.optString("service_kind") == "tow") {
            throw ServerApiException("Используйте приложение водителя эвакуатора")
        }
        val token = json.getString("access_token")
        if (token.isBlank()) throw ServerApiException("Сервер не выдал токен доступа")
        return SharedSession(baseUrl, token, SharedIdentity(
            user.getInt("id"), user.getString("login"), user.getString("name"), user.getString("role")))
    }

    /**
     * Tow driver login: null when the server rejects the login and password (401), otherwise the
     * reply with access_token and user.
     */
    suspend fun login(login: String, password: String): JSONObject? = try {
        TowApi.call("tow/auth/login", method = "POST",
            body = JSONObject().put("login", login.trim()).put("password", password))
    } catch (error: ServerApiException) {
        if (error.httpStatus == 401) null else throw error
    }

    suspend fun registerTow(payload: JSONObject): JSONObject =
        TowApi.call("tow/auth/register", method = "POST", body = payload)

    /**
     * Takes a fresh auth reply as the session of this app only: the user must have the given role
     * (and service_kind, when the reply names one) and the token must not be blank.
     */
    fun renew(auth: JSONObject, kind: String, role: String): JSONObject {
        val user = auth.getJSONObject("user")
        if (user.optString("service_kind", kind) != kind || user.getString("role") != role) {
            throw ServerApiException("Аккаунт не подходит для этого приложения")
        }
        if (auth.getString("access_token").isBlank()) throw ServerApiException("Сервер не выдал токен доступа")
        return auth
    }

    /** Binds this device to the tow account of the session. */
    suspend fun claimTowDevice(session: SharedSession) {
        TowApi.call("tow/device/claim", session, "POST")
    }

    /** False when the server has no tow logout (404), so the caller can use the general one. */
    suspend fun logoutTow(session: SharedSession): Boolean = try {
        TowApi.call("tow/auth/logout", session, "POST")
        true
    } catch (error: ServerApiException) {
        if (error.httpStatus == 404) false else throw error
    }

    suspend fun logout(session: SharedSession) {
        request(session.baseUrl, session.token, "/api/v1/auth/logout", "POST")
    }

    /**
     * Every element is parsed with strict getters before filtering, so a malformed order of any
     * kind fails the whole list; only "delivery" orders are returned. A JSON null courier_id
     * becomes null, and absent flags read as false.
     */
    suspend fun orders(session: SharedSession): List<SharedOrder> {
        val array = JSONArray(request(session.baseUrl, session.token, "/api/v1/orders"))
        return buildList {
            for (i in 0 until array.length()) {
                val item = array.getJSONObject(i)
                add(SharedOrder(
                    id = item.getInt("id"), kind = item.getString("kind"),
                    origin = item.getString("origin"), destination = item.getString("destination"),
                    customerKopecks = item.getLong("customer_kopecks"),
                    courierKopecks = item.getLong("courier_kopecks"),
                    status = item.getString("status"),
                    courierId = if (item.isNull("courier_id")) null else item.getInt("courier_id"),
                    collected = item.optBoolean("collected"),
                    arrivedPickup = item.optBoolean("arrived_pickup"),
                    arrivedDestination = item.optBoolean("arrived_destination")))
            }
        }.filter { it.kind == "delivery" }
    }

    /**
     * All four fields are required; a missing one throws JSONException instead of skipping the
     * entry.
     */
    suspend fun couriers(session: SharedSession): List<SharedCourier> {
        val array = JSONArray(request(session.baseUrl, session.token, "/api/v1/couriers"))
        return buildList {
            for (i in 0 until array.length()) {
                val item = array.getJSONObject(i)
                add(SharedCourier(item.getInt("id"), item.getString("login"),
                    item.getString("name"), item.getBoolean("active")))
            }
        }
    }

    /**
     * A null courierId reads the caller's own earnings; otherwise the given courier's totals are
     * fetched.
     */
    suspend fun earnings(session: SharedSession, courierId: Int? = null): SharedEarnings {
        val path = if (courierId == null) "/api/v1/earnings/me" else "/api/v1/earnings/$courierId"
        val json = JSONObject(request(session.baseUrl, session.token, path))
        return SharedEarnings(json.getLong("earned_kopecks"), json.getLong("paid_kopecks"),
            json.getLong("balance_kopecks"), json.getInt("completed_orders"))
    }

    suspend fun action(session: SharedSession, orderId: Int, action: String) {
        // The whitelist keeps the action path segment to one of four fixed values.
        if (action !in setOf("accept", "collect", "complete", "cancel"))
            throw ServerApiException("Недопустимое действие")
        request(session.baseUrl, session.token, "/api/v1/orders/$orderId/$action", "POST")
    }

    /**
     * JSONObject.NULL is needed because put with a Kotlin null would drop the key, while the body
     * must hold an explicit null.
     */
    suspend fun assign(session: SharedSession, orderId: Int, courierId: Int?) {
        request(session.baseUrl, session.token, "/api/v1/orders/$orderId/assign", "POST",
            JSONObject().put("courier_id", courierId ?: JSONObject.NULL))
    }

    /**
     * Addresses are trimmed; the cost in kopecks and the percent are sent unchecked.
     */
    suspend fun createOrder(session: SharedSession, kind: String, from: String, to: String,
                            costKopecks: Long, percent: Int, courierId: Int?) {
        request(session.baseUrl, session.token, "/api/v1/orders", "POST", JSONObject()
            .put("kind", kind).put("origin", from.trim()).put("destination", to.trim())
            .put("customer_kopecks", costKopecks).put("courier_percent", percent)
            .put("courier_id", courierId ?: JSONObject.NULL))
    }

    suspend fun createCourier(session: SharedSession, username: String, name: String, password: String) {
        request(session.baseUrl, session.token, "/api/v1/couriers", "POST",
            JSONObject().put("login", username.trim()).put("name", name.trim()).put("password", password))
    }

    /**
     * Only the note is trimmed; the amount in kopecks is sent as given.
     */
    suspend fun payout(session: SharedSession, courierId: Int, kopecks: Long, note: String) {
        request(session.baseUrl, session.token, "/api/v1/payouts", "POST",
            JSONObject().put("courier_id", courierId).put("amount_kopecks", kopecks)
                .put("note", note.trim()))
    }
}
