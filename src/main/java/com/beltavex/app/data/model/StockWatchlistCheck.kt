/*
 * Maps the is_favorite JSON flag, which stays false when the field is absent.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

data class StockWatchlistCheck(
    @SerializedName("is_favorite") val isFavorite: Boolean = false,
)
