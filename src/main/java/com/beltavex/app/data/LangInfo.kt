/*
 * Pairs a language code with its English and native display names.
 */
package com.beltavex.app.data

data class LangInfo(
    val code: String,
    val name: String,
    val nativeName: String
)
