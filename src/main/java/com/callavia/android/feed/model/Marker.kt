package com.callavia.android.feed.model

/** A user's place in a video: the video's id and the position reached, in seconds. */
data class Marker(val id: String, val position: Int)
