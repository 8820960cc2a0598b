package com.beltavex.app.data.model

/**
 * K线数据：时间(t)、开(o)、高(h)、低(l)、收(c)、成交量(v)
 */
data class StockKlineData(
    val t: Long = 0,
    val o: String = "",
    val h: String = "",
    val l: String = "",
    val c: String = "",
    val v: String = ""
)
