/*
 * Registers and refreshes a push token with the news site's notification endpoint, and manages
 * topic subscriptions for that token. Each operation is a suspend function wrapping one Volley
 * GET. All five calls go to the same endpoint and differ only in the action query parameter and
 * its arguments, and every call sends the same fixed profile id. The token and subscription calls
 * resume with true as soon as any response arrives and never read the body. Only
 * getSubscribedTopics parses its body, into a list of NotificationTopic via Gson. Each
 * continuation is handed both to its listener and to VolleyGetRequest, and requests go onto the
 * injected queue.
 */
package com.callavia.android.mainactivity.repository

import android.net.Uri
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.callavia.android.config.model.NotificationTopic
import com.callavia.android.utilities.network.VolleyGetRequest
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class NotificationRepositoryImpl @Inject constructor(
    private val requestQueue: RequestQueue
) : NotificationRepository {

    /**
     * The path already ends at the notification endpoint, so each method adds only query
     * parameters.
     */
    private val baseUrl = "https://news-site.example/tncms/webservice/v1/app/notification"

    override suspend fun registerFirebaseToken(token: String) = suspendCoroutine<Boolean> { continuation ->
        val registerFirebaseTokenResponseListener = object : Response.Listener<String> {
            override fun onResponse(response: String) {
                // The body is ignored, and any response counts as success. This listener never
                // produces false.
                continuation.resume(true)
            }
        }

        // Builds, for example, "?action=register&token=abc&profile=YOUR_PROFILE_ID".
        // appendQueryParameter percent-encodes each value.
        val uri = Uri.parse(baseUrl).buildUpon()
            .appendQueryParameter("action", "register")
            .appendQueryParameter("token", token)
            .appendQueryParameter("profile", "YOUR_PROFILE_ID")
            .build()

        val volleyGetRequest = VolleyGetRequest(uri, continuation, registerFirebaseTokenResponseListener)

        requestQueue.add(volleyGetRequest)
    }

    /**
     * Sends both tokens in one request, with action "token_refresh", so the server can match the
     * old token to its replacement.
     */
    override suspend fun updateFirebaseToken(oldToken: String, newToken: String) = suspendCoroutine<Boolean> { continuation ->
        val updateFirebaseTokenResponseListener = object : Response.Listener<String> {
            override fun onResponse(response: String) {
                continuation.resume(true)
            }
        }

        val uri = Uri.parse(baseUrl).buildUpon()
            .appendQueryParameter("action", "token_refresh")
            .appendQueryParameter("old_token", oldToken)
            .appendQueryParameter("new_token", newToken)
            .appendQueryParameter("profile", "YOUR_PROFILE_ID")
            .build()

        val volleyGetRequest = VolleyGetRequest(uri, continuation, updateFirebaseTokenResponseListener)
        requestQueue.add(volleyGetRequest)
    }

    override suspend fun getSubscribedTopics(token: String) = suspendCoroutine<List<NotificationTopic>> { continuation ->
        val subscribedTopicsResponseListener = object : Response.Listener<String> {
            override fun onResponse(response: String) {
                val type = object : TypeToken<List<NotificationTopic>>() {}.type
                // The TypeToken keeps the generic element type through erasure, so Gson returns
                // NotificationTopic objects instead of maps.
                continuation.resume(Gson().fromJson<List<NotificationTopic>>(response, type))
            }
        }

        val uri = Uri.parse(baseUrl).buildUpon()
            .appendQueryParameter("action", "topics")
            .appendQueryParameter("token", token)
            .appendQueryParameter("timestamp", System.currentTimeMillis().toString())
            .appendQueryParameter("profile", "YOUR_PROFILE_ID")
            .build()

        val volleyGetRequest = VolleyGetRequest(uri, continuation, subscribedTopicsResponseListener)

        requestQueue.add(volleyGetRequest)
    }

    /**
     * Sends the token together with one topic id under action "subscribe"; one request is made per
     * topic.
     */
    override suspend fun subscribe(token: String, topicId: String) = suspendCoroutine<Boolean> { continuation ->
        val subscribeResponseListener = object : Response.Listener<String> {
            override fun onResponse(response: String) {
                continuation.resume(true)
            }
        }

        val uri = Uri.parse(baseUrl).buildUpon()
            .appendQueryParameter("action", "subscribe")
            .appendQueryParameter("token", token)
            .appendQueryParameter("topic", topicId)
            .appendQueryParameter("profile", "YOUR_PROFILE_ID")
            .build()

        val volleyGetRequest = VolleyGetRequest(uri, continuation, subscribeResponseListener)

        requestQueue.add(volleyGetRequest)
    }

    /**
     * Mirrors subscribe exactly, except that the action is "unsubscribe", and it likewise returns
     * true on any response.
     */
    override suspend fun unsubscribe(token: String, topicId: String) = suspendCoroutine<Boolean> { continuation ->
        val unsubscribeResponseListener = object : Response.Listener<String> {
            override fun onResponse(response: String) {
                continuation.resume(true)
            }
        }

        val uri = Uri.parse(baseUrl).buildUpon()
            .appendQueryParameter("action", "unsubscribe")
            .appendQueryParameter("token", token)
            .appendQueryParameter("topic", topicId)
            .appendQueryParameter("profile", "YOUR_PROFILE_ID")
            .build()

        val volleyGetRequest = VolleyGetRequest(uri, continuation, unsubscribeResponseListener)

        requestQueue.add(volleyGetRequest)
    }
}
