/*
 * A notification topic a device can subscribe to, by id and title.
 */
package com.callavia.android.config.model

data class NotificationTopic(val id: String, val title: String)
