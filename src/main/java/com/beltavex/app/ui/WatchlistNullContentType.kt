/*
 * A function object that ignores its argument and always returns null.
 */
package com.beltavex.app.ui

object WatchlistNullContentType : (Any?) -> Nothing? { override fun invoke(it: Any?) = null }
