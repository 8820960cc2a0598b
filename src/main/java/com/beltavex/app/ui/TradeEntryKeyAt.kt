/*
 * Adapts an element key function to an index: returns k applied to list[i].
 */
package com.beltavex.app.ui

class TradeEntryKeyAt(private val k: (Any?) -> Any, private val list: List<Any?>) : (Int) -> Any { override fun invoke(i: Int) = k(list[i]) }
