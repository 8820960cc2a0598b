/*
 * Content-type lambda that ignores its argument and always returns null.
 */
package com.beltavex.app.ui

val HomePageNullContentType = { it: Any? -> null }
