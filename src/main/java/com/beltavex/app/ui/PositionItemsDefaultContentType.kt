package com.beltavex.app.ui

/**
 * Yields null for every item, so all items share one content type.
 */
internal object PositionItemsDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?) = null
}
