/*
 * Supplies a key function that returns null for every item.
 */
package com.beltavex.app.ui

object ChatPageItemKey : (Any) -> Any? {

    override fun invoke(item: Any): Any? { return null }

}
