/*
 * One scheduled live video: title, start and end text, and url.
 */
package com.callavia.android.config.model

data class LiveSchedule(val title: String, val start: String, val end: String, val url: String)
