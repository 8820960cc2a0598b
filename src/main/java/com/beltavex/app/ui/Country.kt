/*
 * Holds one country's code, name, flag and phone as plain strings.
 */
package com.beltavex.app.ui

data class Country(val code: String, val name: String, val flag: String, val phone: String)
