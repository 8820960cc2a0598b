package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

/** 发送订单聊天消息的请求 */
data class SendChatRequest(
    @SerializedName("order_id")
    val orderId: Int = 0,

    /** 接收者用户 ID */
    @SerializedName("to_uid")
    val toUid: Int = 0,

    val message: String = "",

    /** 可选，发送图片时的 URL（字段名 image_url） */
    @SerializedName("image_url")
    val imageUrl: String = ""
)
