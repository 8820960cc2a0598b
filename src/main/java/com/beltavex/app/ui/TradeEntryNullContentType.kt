package com.beltavex.app.ui

/**
 * Returns null for every item, whatever its value.
 */
object TradeEntryNullContentType : (Any?) -> Nothing? { override fun invoke(it: Any?) = null }
