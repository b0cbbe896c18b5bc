/*
 * Fetches hourly and daily weather forecasts for a zip code from the site's forecast endpoint and
 * returns them as typed lists. Both methods send a GET to the same path and differ in the type,
 * period and vendor parameters. They queue the request on the injected RequestQueue and suspend
 * until the listener parses the JSON array with Gson and resumes the coroutine.
 */
package com.callavia.android.mainactivity.repository

import android.net.Uri
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.callavia.android.mainactivity.model.DailyWeather
import com.callavia.android.mainactivity.model.HourlyWeather
import com.callavia.android.utilities.network.VolleyGetRequest
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class WeatherRepositoryImpl @Inject constructor(
    private val requestQueue: RequestQueue
) : WeatherRepository {

    private val baseUrl = "https://news-site.example/tncms/webservice/v1"

    /**
     * Sends type=hourly, period=48 and the zip code, with no vendor parameter, unlike
     * getDailyWeather.
     */
    override suspend fun getHourlyWeather(zipcode: String) = suspendCoroutine<List<HourlyWeather>> { continuation ->
        val hourlyWeatherResponseListener = object : Response.Listener<String> {
            override fun onResponse(response: String) {
                // The TypeToken keeps the List<HourlyWeather> element type through erasure, so
                // Gson can build HourlyWeather objects.
                val type = object : TypeToken<List<HourlyWeather>>() {}.type
                continuation.resume(Gson().fromJson<List<HourlyWeather>>(response, type))
            }
        }

        val uri = Uri.parse(baseUrl+"/weather/forecast").buildUpon()
            .appendQueryParameter("type","hourly")
            .appendQueryParameter("period", "48")
            .appendQueryParameter("zipcode", zipcode)
            .build()

        // The explicit type argument matches the continuation's List<HourlyWeather>, so the
        // request and the listener agree on the result type.
        val volleyGetRequest = VolleyGetRequest<List<HourlyWeather>>(uri, continuation, hourlyWeatherResponseListener)
        requestQueue.add(volleyGetRequest)
    }

    override suspend fun getDailyWeather(zipcode: String) = suspendCoroutine<List<DailyWeather>> { continuation ->
        val dailyWeatherResponseListener = object : Response.Listener<String> {
            override fun onResponse(response: String) {
                val type = object : TypeToken<List<DailyWeather>>() {}.type
                continuation.resume(Gson().fromJson<List<DailyWeather>>(response, type))
            }
        }

        // Produces, for example, zip "12345" as
        // "/weather/forecast?vendor=noaa&type=daily&period=7&zipcode=12345". The vendor parameter
        // is present only here.
        val uri = Uri.parse(baseUrl+"/weather/forecast").buildUpon()
            .appendQueryParameter("vendor", "noaa")
            .appendQueryParameter("type", "daily")
            .appendQueryParameter("period", "7")
            .appendQueryParameter("zipcode", zipcode)
            .build()

        val volleyGetRequest = VolleyGetRequest<List<DailyWeather>>(uri, continuation, dailyWeatherResponseListener)

        requestQueue.add(volleyGetRequest)
    }
}
