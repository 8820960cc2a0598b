/*
 * Wraps a response body whose list field holds OtcAd entries.
 */
package com.beltavex.app.data.model

/**
 * Falls back to an empty list when the key is absent.
 */
data class OtcAdList(val list: List<OtcAd> = emptyList())
