package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * 资产变动记录
 */
data class AssetLog(
    val id: Long = 0,
    val coin: String = "",
    val type: String = "",        // 变动类型
    val amount: Double = 0.0,     // 变动金额
    val balance: Double = 0.0,    // 变动后余额
    val remark: String = "",      // 备注
    @SerializedName("created_at")
    val createdAt: String = ""    // 变动时间
)
