/*
 * Wraps the JSON notifications array, which defaults to an empty list.
 */
package com.beltavex.app.data.model

data class C2CNotificationList(
    val notifications: List<C2CNotification> = emptyList()
)
