/*
 * Logs in, loads the board with the new session, and commits it all only if no newer request
 * started.
 */
package ru.lorromex.courier

import java.util.concurrent.CancellationException
import org.json.JSONObject

/** Отправляет логин и пароль на /tow/auth/login и сохраняет открытую сессию. */
internal suspend fun TowState.performLogin(login: String, password: String, exchange: Int) {
  try {
    val body = JSONObject().put("login", login.trim())
      .put("password", password)
    val result = TowApi.call("tow/auth/login", method = "POST", body = body)
    val accepted = identity(result)
    val freshBoard = TowApi.call("tow/board", session = accepted)
    // Ответ устарел, если после запуска начался новый запрос
    if (exchange == epoch) {
      session = accepted
      board = freshBoard
      demo = false
      TowSessionStore.save(app, result)
      earnings = SharedApi.earnings(accepted)
    }
  } catch (exception: CancellationException) {
    throw exception
  } catch (exception: Exception) {
    if (exchange == epoch) error = message(exception)
  } finally {
    // Only the latest request clears busy, so a late older one cannot end a newer spinner.
    if (exchange == epoch) busy = false
  }
}
