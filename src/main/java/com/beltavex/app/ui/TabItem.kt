/*
 * Pairs a tab label with an icon given as a string.
 */
package com.beltavex.app.ui

data class TabItem(val label: String, val icon: String)
