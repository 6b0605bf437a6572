/*
 * Runs a network block and turns its failures into state updates, acting only while ticket still
 * equals epoch so results of stale requests are dropped.
 */
package ru.lorromex.courier

import java.util.concurrent.CancellationException

/** Единая обработка ошибок сетевых вызовов. */
suspend fun TowState.work(
    block: suspend (SharedSession) -> Unit, session: SharedSession, ticket: Int
) {
    try {
        block(session)
    } catch (cancelled: CancellationException) {
        // Rethrowing keeps coroutine cancellation propagating instead of showing it as an error.
        throw cancelled
    } catch (e: Exception) {
        if (ticket == epoch) {
            // 401/403 — доступа нет: выйти и попросить войти снова.
            if (e is ServerApiException && e.httpStatus in listOf(401, 403)) {
                logout()
                error = "Войдите снова или уточните доступ у диспетчера"
                return
            }
            error = message(e)
            // 409 — конфликт: перезагрузить доску с сервера.
            if (e is ServerApiException && e.httpStatus == 409) {
                // A failed reload is swallowed, so the conflict message set above stays shown.
                runCatching {
                    board = TowApi.call("tow/board", session)
                }
            }
        }
    } finally {
        // Флаг занятости снимается, только если состояние не сменилось за время запроса.
        if (ticket == epoch) busy = false
    }
}
