/*
 * Models an OTC merchant record that Gson fills from JSON, where each SerializedName maps a
 * snake_case key such as "bond_amount" onto its camelCase property.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin generates a no-argument constructor, which Gson
 * uses before writing the fields present in the JSON, so any absent key keeps its default. For
 * example, a payload without "completion_rate" yields 100.0, one without "bond_coin" yields
 * "USDT", and status starts at -1 rather than 0.
 */
data class OtcMerchant(
    val id: Int = 0,
    @SerializedName("user_id") val userId: Int = 0,
    val status: Int = -1,
    @SerializedName("bond_amount") val bondAmount: Double = 0.0,
    @SerializedName("bond_coin") val bondCoin: String = "USDT",
    @SerializedName("total_trades") val totalTrades: Int = 0,
    @SerializedName("total_volume") val totalVolume: Double = 0.0,
    @SerializedName("completion_rate") val completionRate: Double = 100.0,
    @SerializedName("is_vip") val isVip: Boolean = false,
    val wechat: String = "",
    @SerializedName("wechat_name") val wechatName: String = "",
    val alipay: String = "",
    @SerializedName("alipay_name") val alipayName: String = "",
    @SerializedName("bank_info") val bankInfo: String = "",
    @SerializedName("bank_name") val bankName: String = "",
    val paypal: String = "",
    @SerializedName("nick_name") val nickName: String = "",
    val remark: String = "",
    @SerializedName("freezed_reason") val freezedReason: String = "",
    @SerializedName("last_online") val lastOnline: String = "",
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("approved_at") val approvedAt: String = "",
    @SerializedName("real_name") val realName: String = "",
    @SerializedName("id_card_number") val idCardNumber: String = "",
    @SerializedName("apply_message") val applyMessage: String = "",
    @SerializedName("withdraw_status") val withdrawStatus: String = ""
)
