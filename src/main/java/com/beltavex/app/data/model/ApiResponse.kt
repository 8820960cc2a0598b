package com.beltavex.app.data.model

/**
 * 统一API返回数据结构
 */
data class ApiResponse<T>(
    val code: Int = 0,
    val message: String = "",
    val data: T? = null
)
