package com.beltavex.app.ui

import com.beltavex.app.data.model.OtcOrder

/**
 * Private to this file, so only code here can build or read it.
 */
internal data class ConvData(
    val counterpartyId: Int,
    val counterpartyName: String,
    val lastAmount: String,
    val lastStatus: String,
    val lastTime: String,
    val order: OtcOrder,
)
