/*
 * Runs every repository against a fake network on one shared queue. Each request's url is
 * recorded, and then either the stored failure is thrown or the current body is returned as the
 * response. Callbacks are delivered inline, so each suspending call finishes inside runBlocking.
 * Each test then checks both the parsed result and the exact urls the implementations built, in
 * the order they were called.
 */
package com.callavia.android.mainactivity.repository

import com.android.volley.ExecutorDelivery
import com.android.volley.Network
import com.android.volley.NetworkResponse
import com.android.volley.RequestQueue
import com.android.volley.ServerError
import com.android.volley.VolleyError
import com.android.volley.toolbox.NoCache
import com.callavia.android.config.model.LiveSchedule
import com.callavia.android.config.model.NotificationTopic
import com.callavia.android.feed.model.Marker
import com.callavia.android.mainactivity.model.DailyWeather
import com.callavia.android.mainactivity.model.HourlyWeather
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RepositoriesTest {
    private val site = "https://news-site.example"
    private val api = "$site/tncms/webservice/v1"
    /**
     * Ends in "?action" so expected urls append "=register", "=topics" and so on.
     */
    private val notify = "$api/app/notification?action"
    /**
     * Grows across all calls in one test; JUnit builds a new test instance for each test, so lists
     * never carry over between tests.
     */
    private val urls = mutableListOf<String>()
    /**
     * The response for every later request until it is reassigned; left empty in pushToken, where
     * the Boolean calls still return true.
     */
    private var body = ""
    /**
     * When non-null, every request throws it instead of returning body.
     */
    private var failure: VolleyError? = null
    /**
     * One network dispatcher thread, so requests are handled one at a time and urls keeps call
     * order.
     */
    private val queue = RequestQueue(NoCache(), Network { request ->
        urls += request.url
        failure?.let { throw it }
        NetworkResponse(body.toByteArray())
    }, 1, ExecutorDelivery { it.run() }).apply { start() }
    private val main = MainRepositoryImpl(queue)
    private val weather = WeatherRepositoryImpl(queue)
    private val notifications = NotificationRepositoryImpl(queue)

    /**
     * Stops the queue's threads after each test.
     */
    @After
    fun stop() = queue.stop()

    @Test
    fun appProfile() = runBlocking {
        body = "{\"version\":2}"
        // Version 0 adds no version parameter, while 3 appends "&version=3".
        assertEquals(body, main.getProfile(0))
        main.getProfile(3)
        assertEquals(listOf("$api/app/profile?id=YOUR_PROFILE_ID", "$api/app/profile?id=YOUR_PROFILE_ID&version=3"), urls)
    }

    @Test
    fun siteConfig() = runBlocking {
        body = "{}"
        // A relative suffix is put under site and a full http or https url is kept as is;
        // "/index.json" or "/sections/index.json" is then appended.
        main.getMainConfig("apps/news")
        main.getMainConfig("apps/httpd-news")
        main.getMainConfig("https://cdn.example/news")
        main.getSectionsConfig("apps/httpd-news")
        assertEquals(body, main.getSectionsConfig("http://cdn.example/news"))
        assertEquals(listOf(
            "$site/apps/news/index.json", "$site/apps/httpd-news/index.json", "https://cdn.example/news/index.json",
            "$site/apps/httpd-news/sections/index.json", "http://cdn.example/news/sections/index.json"
        ), urls)
    }

    @Test
    fun sectionFeed() = runBlocking {
        body = "<rss/>"
        // The feed url is fetched unchanged, query included.
        assertEquals(body, main.getSectionFeed("$site/feeds/top.json?page=2"))
        assertEquals(listOf("$site/feeds/top.json?page=2"), urls)
    }

    @Test
    fun recentMarkers() = runBlocking {
        body = """[{"id":"v1","position":42}]"""
        // The token is url-encoded, so the space becomes %20.
        assertEquals(listOf(Marker("v1", 42)), main.getRecentMarkers("a b"))
        assertEquals(listOf("$api/video/get_recent_markers?authtoken=a%20b"), urls)
    }

    @Test
    fun liveVideoSchedule() = runBlocking {
        body = """[{"title":"Noon","start":"12:00","end":"12:30","url":"$site/live.m3u8"}]"""
        assertEquals(listOf(LiveSchedule("Noon", "12:00", "12:30", "$site/live.m3u8")), main.getLiveVideoSchedule("$site/live/schedule.json"))
        assertEquals(listOf("$site/live/schedule.json"), urls)
    }

    @Test
    fun weather() = runBlocking {
        body = """[{"time":"13:00","temperature":21.5,"conditions":"Sunny"}]"""
        // Hourly asks for period=48; daily adds vendor=noaa and period=7, and an integer high of 8
        // parses to 8.0.
        assertEquals(listOf(HourlyWeather("13:00", 21.5, "Sunny")), weather.getHourlyWeather("12345"))
        body = """[{"date":"2026-12-12","high":8,"low":-1.5,"conditions":"Snow"}]"""
        assertEquals(listOf(DailyWeather("2026-12-12", 8.0, -1.5, "Snow")), weather.getDailyWeather("12345"))
        assertEquals(listOf(
            "$api/weather/forecast?type=hourly&period=48&zipcode=12345",
            "$api/weather/forecast?vendor=noaa&type=daily&period=7&zipcode=12345"
        ), urls)
    }

    @Test
    fun pushToken() = runBlocking {
        // The colon in the token is encoded as %3A in both calls.
        assertEquals(true, notifications.registerFirebaseToken("a:1"))
        assertEquals(true, notifications.updateFirebaseToken("a:1", "b"))
        assertEquals(listOf(
            "$notify=register&token=a%3A1&profile=YOUR_PROFILE_ID",
            "$notify=token_refresh&old_token=a%3A1&new_token=b&profile=YOUR_PROFILE_ID"
        ), urls)
    }

    @Test
    fun notificationTopics() = runBlocking {
        body = """[{"id":"7","title":"Sports"}]"""
        assertEquals(listOf(NotificationTopic("7", "Sports")), notifications.getSubscribedTopics("a"))
        assertEquals(true, notifications.subscribe("a", "7"))
        assertEquals(true, notifications.unsubscribe("a", "7"))
        // Timestamps change on every run, so they are masked before comparing.
        assertEquals(listOf(
            "$notify=topics&token=a&timestamp=T&profile=YOUR_PROFILE_ID",
            "$notify=subscribe&token=a&topic=7&profile=YOUR_PROFILE_ID",
            "$notify=unsubscribe&token=a&topic=7&profile=YOUR_PROFILE_ID"
        ), urls.map { it.replace(Regex("timestamp=\\d+"), "timestamp=T") })
    }

    @Test
    fun failedRequestReachesCaller() {
        // The error thrown by the network resumes the suspended call, so the same ServerError type
        // reaches the caller.
        failure = ServerError()
        assertThrows(ServerError::class.java) { runBlocking { weather.getDailyWeather("12345") } }
    }
}
