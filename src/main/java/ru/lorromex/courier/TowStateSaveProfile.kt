/*
 * Saves the profile via PUT, then reloads; a failing call throws before reload, leaving handling
 * to the caller.
 */
package ru.lorromex.courier

import org.json.JSONObject

/** Сохраняет профиль эвакуатора и перечитывает данные с сервера. */
internal suspend fun TowState.performSaveProfile(session: SharedSession, body: JSONObject) {
  TowApi.call("tow/profile", session, "PUT", body)
  reload(session)
  notice = "Данные эвакуатора сохранены"
}
