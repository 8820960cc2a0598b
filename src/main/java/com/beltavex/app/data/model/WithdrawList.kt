/*
 * Pairs a list of withdrawal records with a separately reported total count.
 */
package com.beltavex.app.data.model

data class WithdrawList(
    val list: List<WithdrawLog> = emptyList(),
    val total: Int = 0
)
