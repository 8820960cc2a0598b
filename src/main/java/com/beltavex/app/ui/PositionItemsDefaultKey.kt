package com.beltavex.app.ui

/**
 * Yields null for every item, so no per-item key is supplied.
 */
internal object PositionItemsDefaultKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?) = null
}
