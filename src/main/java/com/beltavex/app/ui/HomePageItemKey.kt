/*
 * Turns a per-item key lambda into an index lookup; out-of-range indexes throw.
 */
package com.beltavex.app.ui

fun <T> HomePageItemKey(key: (T) -> Any, items: List<T>): (Int) -> Any = { index: Int -> key(items[index]) }
