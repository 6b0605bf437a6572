/*
 * Why the radar API gave no position: a status it answered with, or a failure to reach it.
 */
package ru.alneria.sdk.positioning.radar.internal

sealed class RadarApiResponseError {
    data class BadRequest(val description: String) : RadarApiResponseError()

    object QuotaExceeded : RadarApiResponseError()

    object InvalidApiKey : RadarApiResponseError()

    object RateLimitExceeded : RadarApiResponseError()

    object ServiceUnavailable : RadarApiResponseError()

    data class UnexpectedError(val code: Int, val body: String) : RadarApiResponseError()

    data class NetworkError(val exception: Exception) : RadarApiResponseError()
}
