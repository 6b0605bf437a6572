/*
 * Submits a registration form and, if still the latest request, shows an approval notice and
 * closes the form.
 */
package ru.lorromex.courier

import java.util.concurrent.CancellationException
import org.json.JSONObject

/** Отправляет новую анкету. */
internal suspend fun TowState.performRegister(body: JSONObject, exchange: Int, close: () -> Unit) {
  try {
    TowApi.call("tow/auth/register", method = "POST", body = body)
    if (exchange == epoch) {
      notice = "Заявка отправлена. После одобрения администратором войдите по телефону и паролю."
      // The form closes only when the current request succeeds.
      close()
    }
  } catch (exception: CancellationException) {
    throw exception
  } catch (exception: Exception) {
    if (exchange == epoch) error = message(exception)
  } finally {
    if (exchange == epoch) busy = false
  }
}
