/*
 * Fetches the app profile, configuration, section feeds, video markers and live schedules from the
 * news site's web service over Volley, and turns each callback-based request into a suspend
 * function. Every method follows one pattern: build a listener that resumes the coroutine, build a
 * Uri, wrap both and the continuation in a VolleyGetRequest, and add it to the injected
 * RequestQueue. Methods typed String hand back the raw response body for the caller to parse.
 * getRecentMarkers and getLiveVideoSchedule parse a JSON array with Gson before resuming. No state
 * is kept between calls besides the queue and the base URL.
 */
package com.callavia.android.mainactivity.repository

import android.net.Uri
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.callavia.android.config.model.LiveSchedule
import com.callavia.android.feed.model.Marker
import com.callavia.android.utilities.network.VolleyGetRequest
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class MainRepositoryImpl @Inject constructor(
    private val requestQueue: RequestQueue
) : MainRepository {

    /**
     * Only getProfile and getRecentMarkers build on this base. The config methods write their own
     * host literal, and getLiveVideoSchedule and getSectionFeed take a complete URL from the
     * caller.
     */
    private val baseUrl = "https://news-site.example/tncms/webservice/v1"

    /**
     * Suspends until the listener fires, then returns the profile body exactly as received.
     */
    override suspend fun getProfile(versionSelected: Int) = suspendCoroutine<String> { continuation ->
        val profileResponseListener = object : Response.Listener<String> {
            override fun onResponse(response: String) {
                // A continuation may be resumed only once, since a second resume throws
                // IllegalStateException. So each listener resumes it exactly once per response.
                continuation.resume(response)
            }
        }
        val uriBuilder = Uri.parse("$baseUrl/app/profile").buildUpon()
        uriBuilder.appendQueryParameter("id", "YOUR_PROFILE_ID")
        // Zero means no version is requested and the parameter is left off. For example,
        // versionSelected = 3 gives ".../app/profile?id=YOUR_PROFILE_ID&version=3", while 0 gives
        // just "?id=YOUR_PROFILE_ID".
        if (versionSelected != 0) {
            uriBuilder.appendQueryParameter("version", versionSelected.toString())
        }
        val uri = uriBuilder.build()
        val volleyGetRequest =
            VolleyGetRequest(uri, continuation, profileResponseListener)
        requestQueue.add(volleyGetRequest)
    }

    override suspend fun getMainConfig(suffix: String) = suspendCoroutine<String> { continuation ->
        val mainConfigResponseListener = object : Response.Listener<String> {
            override fun onResponse(response: String) {
                continuation.resume(response)
            }
        }
        // A suffix that already holds a full URL is used without the site prefix
        val uri = Uri.parse(buildString {
            if (!suffix.startsWith("http://") && !suffix.startsWith("https://")) {
                append("https://news-site.example/")
                append(suffix)
            } else {
                append(suffix)
            }
            // The suffix is appended unchanged, so it should carry no trailing slash and no file
            // name of its own.
            append("/index.json")
        }).buildUpon().build()

        val volleyGetRequest =
            VolleyGetRequest(uri, continuation, mainConfigResponseListener)
        requestQueue.add(volleyGetRequest)
    }

    override suspend fun getSectionsConfig(suffix: String) = suspendCoroutine<String> { continuation ->
        val sectionsConfigResponseListener = object : Response.Listener<String> {
            override fun onResponse(response: String) {
                continuation.resume(response)
            }
        }
        // A suffix that already holds a full URL is used without the site prefix
        val uri = Uri.parse(buildString {
            if (!suffix.startsWith("http://") && !suffix.startsWith("https://")) {
                append("https://news-site.example/")
                append(suffix)
            } else {
                append(suffix)
            }
            append("/sections/index.json")
        }).buildUpon().build()

        val volleyGetRequest =
            VolleyGetRequest(uri, continuation, sectionsConfigResponseListener)

        requestQueue.add(volleyGetRequest)
    }

    override suspend fun getRecentMarkers(authToken: String) =
        suspendCoroutine<List<Marker>> { continuation ->
            val recentMarkersResponseListener = object : Response.Listener<String> {
                override fun onResponse(response: String) {
                    // An anonymous TypeToken subclass keeps the List<Marker> element type that
                    // erasure would otherwise drop, so Gson builds Marker objects rather than
                    // generic maps.
                    val type = object : TypeToken<List<Marker>>() {}.type
                    continuation.resume(Gson().fromJson<List<Marker>>(response, type))
                }
            }
            val uri = Uri.parse("$baseUrl/video/get_recent_markers").buildUpon()
                .appendQueryParameter("authtoken", authToken).build()
            val volleyGetRequest =
                VolleyGetRequest<List<Marker>>(uri, continuation, recentMarkersResponseListener)
            requestQueue.add(volleyGetRequest)
        }

    override suspend fun getLiveVideoSchedule(url: String) =
        suspendCoroutine<List<LiveSchedule>> { continuation ->
            val liveVideoScheduleResponseListener = object : Response.Listener<String> {
                override fun onResponse(response: String) {
                    val type = object : TypeToken<List<LiveSchedule>>() {}.type
                    continuation.resume(Gson().fromJson<List<LiveSchedule>>(response, type))
                }
            }
            // Parsing and rebuilding leaves the caller's URL as it was. Nothing is added to it,
            // unlike the config methods.
            val uri = Uri.parse(url).buildUpon().build()
            val volleyGetRequest =
                VolleyGetRequest<List<LiveSchedule>>(
                    uri,
                    continuation,
                    liveVideoScheduleResponseListener
                )
            requestQueue.add(volleyGetRequest)
        }

    override suspend fun getSectionFeed(url: String) = suspendCoroutine<String> { continuation ->
        val sectionFeedResponseListener = object : Response.Listener<String> {
            override fun onResponse(response: String) {
                continuation.resume(response)
            }
        }
        // Like getLiveVideoSchedule, it takes a caller-supplied URL as is, but it returns the body
        // unparsed instead of a typed list.
        val uri = Uri.parse(url).buildUpon().build()
        val volleyGetRequest =
            VolleyGetRequest(uri, continuation, sectionFeedResponseListener)
        requestQueue.add(volleyGetRequest)
    }
}
