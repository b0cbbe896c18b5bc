/*
 * One hour's forecast: time text, temperature and a conditions description.
 */
package com.callavia.android.mainactivity.model

data class HourlyWeather(val time: String, val temperature: Double, val conditions: String)
