/*
 * Maps an index into the position list to the content type of that item.
 */
package com.beltavex.app.ui

internal class PositionItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
