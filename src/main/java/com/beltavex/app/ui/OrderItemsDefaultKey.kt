package com.beltavex.app.ui

/**
 * Yields null for every item, so no per-item key is supplied.
 */
internal object OrderItemsDefaultKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?) = null
}
