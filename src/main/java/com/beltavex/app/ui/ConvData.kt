package com.beltavex.app.ui

import com.beltavex.app.data.model.OtcOrder

/**
 * One conversation of the C2C messages tab: its counterparty and its latest order.
 */
internal data class ConvData(
    val counterpartyId: Int,
    val counterpartyName: String,
    val lastAmount: String,
    val lastStatus: String,
    val lastTime: String,
    val order: OtcOrder,
)
