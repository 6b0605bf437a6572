/*
 * A server or network failure with its user-facing message and the HTTP status, 0 when no reply
 * arrived.
 */
package ru.lorromex.courier

class ServerApiException(message: String, val httpStatus: Int = 0) : Exception(message)
