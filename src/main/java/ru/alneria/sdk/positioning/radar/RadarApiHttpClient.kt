/*
 * Posts a body to the radar API over HttpURLConnection and returns the status code with the reply
 * body (the error body for a failing status, empty when there is none). No redirects are followed.
 */
package ru.alneria.sdk.positioning.radar

import java.net.HttpURLConnection
import java.net.URL

class RadarApiHttpClient {
    data class Response(val code: Int, val body: String)

    fun post(url: String, body: String, headers: Map<String, String>): Response {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.instanceFollowRedirects = false
            connection.doOutput = true
            headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
            connection.outputStream.use { it.write(body.toByteArray()) }
            val code = connection.responseCode
            val stream = if (code >= 400) connection.errorStream else connection.inputStream
            return Response(code, stream?.bufferedReader()?.use { it.readText() } ?: "")
        } finally {
            connection.disconnect()
        }
    }
}
