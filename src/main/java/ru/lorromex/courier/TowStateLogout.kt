/*
 * Posts the logout for the passed session; the result of runCatching is discarded.
 */
package ru.lorromex.courier

/** Закрывает сетевую сессию; ошибки запроса игнорируются. */
internal suspend fun TowState.performLogout(old: SharedSession) {
  runCatching { TowApi.call("tow/auth/logout", session = old, method = "POST") }
}
