/*
 * Favorites payload holding full entries and a separate bare symbol list, both empty by default.
 */
package com.beltavex.app.data.model

data class FavoriteList(
    val list: List<FavoriteItem> = emptyList(),
    val symbols: List<String> = emptyList()
)
