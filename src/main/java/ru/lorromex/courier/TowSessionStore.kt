/*
 * Keeps the last auth reply (access_token and user) in private preferences, so a signed-in driver
 * stays signed in after a restart.
 */
package ru.lorromex.courier

import android.content.Context
import org.json.JSONObject

object TowSessionStore {
    private fun prefs(c: Context) = c.getSharedPreferences("tow_session", Context.MODE_PRIVATE)
    fun load(c: Context): JSONObject? = prefs(c).getString("auth", null)?.let(::JSONObject)
    fun save(c: Context, auth: JSONObject) { prefs(c).edit().putString("auth", auth.toString()).apply() }
    fun clear(c: Context) { prefs(c).edit().remove("auth").apply() }
}
