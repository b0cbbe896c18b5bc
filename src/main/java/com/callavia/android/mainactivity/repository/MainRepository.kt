/*
 * Suspending reads of the app profile, the site and sections configs and a section feed as raw
 * strings, plus recent video markers and live schedules as parsed lists.
 */
package com.callavia.android.mainactivity.repository

import com.callavia.android.config.model.LiveSchedule
import com.callavia.android.feed.model.Marker

interface MainRepository {
    suspend fun getProfile(versionSelected: Int): String
    suspend fun getMainConfig(suffix: String): String
    suspend fun getSectionsConfig(suffix: String): String
    suspend fun getRecentMarkers(authToken: String): List<Marker>
    suspend fun getLiveVideoSchedule(url: String): List<LiveSchedule>
    suspend fun getSectionFeed(url: String): String
}
