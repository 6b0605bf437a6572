/*
 * Sends a radar request as JSON to the geolocation endpoint and turns the HTTP reply into a
 * Result. The endpoint URL and headers are built once in the constructor from the base URL, API
 * key and app id, then reused for every call. getGeolocation serializes the request, posts it on
 * the IO dispatcher, and maps each status code to either a RadarResponse or a
 * RadarApiResponseError variant. Any exception thrown while posting or decoding becomes a
 * NetworkError.
 */
package ru.alneria.sdk.positioning.radar.internal

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import ru.alneria.sdk.Logger
import ru.alneria.sdk.Result
import ru.alneria.sdk.getGlobalApplicationContext
import ru.alneria.sdk.positioning.radar.RadarApiHttpClient

class RadarGeolocationClient(
    apiKey: String,
    baseUrl: String,
    appId: String?,
    private val httpClient: RadarApiHttpClient
) {
    // Falls back to the application package name when no app id is given
    private val xAppId: String = appId ?: getGlobalApplicationContext().packageName
    /**
     * Uri.Builder appends the v2 and geolocation segments after any path the base URL already has,
     * and encodes the key as a query parameter.
     */
    private val url: String =
        Uri.parse(baseUrl).buildUpon()
            .appendPath("v2")
            .appendPath("geolocation")
            .appendQueryParameter("key", apiKey)
            .build()
            .toString()
    private val headers = mapOf(
        "Content-Type" to "application/json",
        "Accept" to "application/json",
        "X-App-Id" to xAppId
    )

    suspend fun getGeolocation(
        request: RadarRequest
    ): Result<RadarResponse, RadarApiResponseError> {
        // Serialization runs before the dispatcher switch and outside the try block, so an
        // encoding exception reaches the caller instead of being wrapped as a NetworkError.
        val requestBody = Json.encodeToString(request)

        // Run the request on the IO dispatcher
        return withContext(Dispatchers.IO) {
            return@withContext try {
                httpClient.post(url, requestBody, headers).let { response ->
                    Logger.v("RADAR: ${response.code} received.")

                    return@let when (response.code) {
                        200 -> {
                            val res = Json.decodeFromString<RadarResponse>(response.body)
                            Logger.v("RADAR message: ${res.state}")
                            Result.Success(res)
                        }

                        // A 204 reply is not decoded; the success value is built locally from the
                        // state string geoposition_is_not_located and 204 as its second argument.
                        204 -> {
                            Logger.v("RADAR message: geoposition_is_not_located")
                            Result.Success(
                                RadarResponse("geoposition_is_not_located", 204)
                            )
                        }

                        // The 400 body is decoded only to get its error description. If the error
                        // or its description is null, the failure carries the text "Bad request".
                        // A body that fails to decode is caught below and reported as a
                        // NetworkError.
                        400 -> {
                            val res = Json.decodeFromString<RadarResponse>(response.body)
                            Logger.v("RADAR message: ${res.error?.description ?: res.state}")
                            Result.Failure(
                                RadarApiResponseError.BadRequest(
                                    res.error?.description ?: "Bad request"
                                )
                            )
                        }

                        402 -> {
                            Logger.w("RADAR message: quota exceeded")
                            Result.Failure(RadarApiResponseError.QuotaExceeded)
                        }

                        403 -> {
                            Logger.w("RADAR message: invalid api key")
                            Result.Failure(RadarApiResponseError.InvalidApiKey)
                        }

                        429 -> {
                            Logger.w("RADAR message: failure: rate limit exceeded")
                            Result.Failure(RadarApiResponseError.RateLimitExceeded)
                        }

                        503 -> {
                            Logger.w("RADAR message: failure: service unavailable")
                            Result.Failure(RadarApiResponseError.ServiceUnavailable)
                        }

                        else -> {
                            Logger.w("RADAR message: failure: unexpected error")
                            // Any other code, including other 2xx and 5xx values, is passed on
                            // together with the raw body so the caller can inspect it.
                            Result.Failure(RadarApiResponseError.UnexpectedError(response.code, response.body))
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.w("RADAR message: failure: unexpected network error")
                Result.Failure(RadarApiResponseError.NetworkError(e))
            }
        }
    }
}
