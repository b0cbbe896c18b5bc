/*
 * Suspending hourly and daily forecast lookups for one zipcode, each returning a parsed list.
 */
package com.callavia.android.mainactivity.repository

import com.callavia.android.mainactivity.model.DailyWeather
import com.callavia.android.mainactivity.model.HourlyWeather

interface WeatherRepository {
    suspend fun getHourlyWeather(zipcode: String): List<HourlyWeather>
    suspend fun getDailyWeather(zipcode: String): List<DailyWeather>
}
