/*
 * Raw candle rows, each fed to KlinePoint.fromList; interval defaults to 15m.
 */
package com.beltavex.app.data.model

data class KlineResponse(
    val interval: String = "15m",
    val klines: List<List<Any>> = emptyList()
)
