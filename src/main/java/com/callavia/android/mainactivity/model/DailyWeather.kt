/*
 * One day's forecast: date text, high and low temperatures, and conditions.
 */
package com.callavia.android.mainactivity.model

data class DailyWeather(val date: String, val high: Double, val low: Double, val conditions: String)
