/*
 * Wraps a JSON object whose list key holds OtcOrder entries.
 */
package com.beltavex.app.data.model

data class OtcOrderList(
    val list: List<OtcOrder> = emptyList()
)
