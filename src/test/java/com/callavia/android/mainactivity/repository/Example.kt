package com.callavia.android.mainactivity.repository

import com.android.volley.ExecutorDelivery
import com.android.volley.RequestQueue
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.NoCache
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The library's example, with Robolectric as its Android host: every repository call once, against
 * the site that the news.site property names (by default the stand-in server of stubs/ on its port).
 * Run it as README says; the plain test command leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() = runBlocking {
        // The news.site property overrides the host; without it requests go to port 8765 locally.
        val site = System.getProperty("news.site", "http://127.0.0.1:8765")
        // Repositories build URLs on news-site.example; rewriting that prefix sends every request
        // to site instead.
        val stack = HurlStack(HurlStack.UrlRewriter { it.replace("https://news-site.example", site) })
        // No cache, so each call reaches the server; delivery on its own thread lets results
        // arrive while runBlocking holds this thread.
        val queue = RequestQueue(NoCache(), BasicNetwork(stack), 4, ExecutorDelivery(Executors.newSingleThreadExecutor()))
        queue.start()
        val main = MainRepositoryImpl(queue)
        val weather = WeatherRepositoryImpl(queue)
        val notifications = NotificationRepositoryImpl(queue)
        println("profile: " + main.getProfile(0))
        println("main config: " + main.getMainConfig("apps/news"))
        println("sections config: " + main.getSectionsConfig("apps/news"))
        println("section feed: " + main.getSectionFeed("https://news-site.example/feeds/top.json"))
        println("recent markers: " + main.getRecentMarkers("demo-token"))
        println("live schedule: " + main.getLiveVideoSchedule("https://news-site.example/live/schedule.json"))
        println("hourly weather: " + weather.getHourlyWeather("12345"))
        println("daily weather: " + weather.getDailyWeather("12345"))
        // Order matters: the token is registered, then renamed to device-2, which the later calls
        // use.
        println("registered: " + notifications.registerFirebaseToken("device-1"))
        println("token updated: " + notifications.updateFirebaseToken("device-1", "device-2"))
        println("subscribed: " + notifications.subscribe("device-2", "sports"))
        println("topics: " + notifications.getSubscribedTopics("device-2"))
        println("unsubscribed: " + notifications.unsubscribe("device-2", "sports"))
        queue.stop()
    }
}
