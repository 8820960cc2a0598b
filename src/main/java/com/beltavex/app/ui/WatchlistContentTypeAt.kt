/*
 * Adapts an element function to an index: returns ct applied to list[i].
 */
package com.beltavex.app.ui

class WatchlistContentTypeAt(private val ct: (Any?) -> Any?, private val list: List<Any?>) : (Int) -> Any? { override fun invoke(i: Int) = ct(list[i]) }
