/*
 * Wraps announcements under the JSON key list, defaulting to an empty list.
 */
package com.beltavex.app.data.model

data class AnnouncementList(
    val list: List<Announcement> = emptyList()
)
