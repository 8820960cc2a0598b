/*
 * Holds a token's name, price, change and volume as strings, plus an up flag.
 */
package com.beltavex.app.ui

data class TokenData(val name: String, val price: String, val change: String, val up: Boolean, val volume: String = "")
