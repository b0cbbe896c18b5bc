/*
 * Suspending calls that register or replace a device's push token and that list, add or drop topic
 * subscriptions for that token.
 */
package com.callavia.android.mainactivity.repository

import com.callavia.android.config.model.NotificationTopic

interface NotificationRepository {
    suspend fun registerFirebaseToken(token: String): Boolean
    suspend fun updateFirebaseToken(oldToken: String, newToken: String): Boolean
    suspend fun getSubscribedTopics(token: String): List<NotificationTopic>
    suspend fun subscribe(token: String, topicId: String): Boolean
    suspend fun unsubscribe(token: String, topicId: String): Boolean
}
