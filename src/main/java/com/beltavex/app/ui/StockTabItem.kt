/*
 * Holds a tab's label together with its ico integer as plain data.
 */
package com.beltavex.app.ui

data class StockTabItem(val label: String, val ico: Int)
