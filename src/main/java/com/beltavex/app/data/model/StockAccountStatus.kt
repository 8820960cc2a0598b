package com.beltavex.app.data.model

/** 股票账户状态 */
data class StockAccountStatus(
    val status: String = "none",
    val message: String? = null
)
