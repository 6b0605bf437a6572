/*
 * Calls the tow server's JSON API through SharedApi.request: the path goes under /api/v1/ of the
 * session's server, or of TOW_SERVER before sign-in, and the reply must be a JSON object.
 */
package ru.lorromex.courier

import org.json.JSONObject

object TowApi {
    suspend fun call(path: String, session: SharedSession? = null, method: String = "GET", body: JSONObject? = null): JSONObject =
        JSONObject(SharedApi.request(session?.baseUrl ?: TOW_SERVER, session?.token, "/api/v1/$path", method, body))
}
