/*
 * Maps an index into the position list to the key of that item.
 */
package com.beltavex.app.ui

internal class PositionItemsKey(
    private val key: (Any?) -> Any,
    private val items: List<*>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
