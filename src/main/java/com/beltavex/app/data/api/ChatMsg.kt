package com.beltavex.app.data.api

// Support chat message, as the REST calls and the socket send it (snake_case names as in the JSON).
data class ChatMsg(
    val id: Int = 0,
    val conversation_id: Int = 0,
    val chat_user_id: Int = 0,
    val sender_id: Int = 0,
    val sender_type: String = "",
    val content: String = "",
    val message_type: String = "text",
    val image_url: String = "",
    val created_at: String = ""
)

data class ChatMessagesData(val list: List<ChatMsg> = emptyList())

// Body of markRead: the notification ids to mark, or all of them.
data class MarkReadRequest(val ids: List<Int> = emptyList(), val all: Boolean = false)
