/*
 * Turns a per-item content-type lambda into an index lookup; out-of-range indexes throw.
 */
package com.beltavex.app.ui

fun <T> HomePageItemContentType(contentType: (T) -> Any?, items: List<T>): (Int) -> Any? = { index: Int -> contentType(items[index]) }
