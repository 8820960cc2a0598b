/*
 * Fetches tickers, order-book depth and candlestick points from the market API and never passes an
 * error on to the caller. A non-zero code, missing data or a thrown exception yields an empty list
 * or null, and most of these cases are logged under the tag MarketRepo. As a result, an empty
 * result looks the same whether the server had nothing or the request failed.
 */
package com.beltavex.app.data.repository

import android.util.Log
import com.beltavex.app.data.api.ApiClient
import com.beltavex.app.data.api.CexApi
import com.beltavex.app.data.model.KlinePoint
import com.beltavex.app.data.model.OrderBookResponse
import com.beltavex.app.data.model.TickerItem

class MarketRepository {
    private val api: CexApi = ApiClient.cexApi

    suspend fun getTickers(): List<TickerItem> {
        return try {
            val resp = api.getTickers()
            if (resp.code == 0 && resp.data != null) {
                resp.data.list
            } else {
                Log.w("MarketRepo", "getTickers failed: code=${resp.code} msg=${resp.message}")
                emptyList()
            }
        } catch (e: Exception) {
            Log.e("MarketRepo", "getTickers error", e)
            emptyList()
        }
    }

    /**
     * Returns null in three cases: a non-zero code, a null payload, or any exception.
     */
    suspend fun getOrderBook(symbol: String, depth: Int = 10): OrderBookResponse? {
        return try {
            val resp = api.getOrderBook(symbol, depth)
            if (resp.code == 0 && resp.data != null) {
                resp.data
            } else {
                Log.w("MarketRepo", "getOrderBook failed: code=${resp.code}")
                null
            }
        } catch (e: Exception) {
            Log.e("MarketRepo", "getOrderBook error", e)
            null
        }
    }

    /**
     * Defaults request 200 candles of 15m each; both values are passed to the API unchanged.
     */
    suspend fun getKlines(symbol: String, interval: String = "15m", limit: Int = 200): List<KlinePoint> {
        return try {
            val resp = api.getKlines(symbol, interval, limit)
            if (resp.code == 0 && resp.data != null) {
                // Each raw row is converted on its own, and a row whose KlinePoint.fromList throws
                // is dropped; 200 rows with 3 malformed ones give 197 points.
                resp.data.klines.mapNotNull { item ->
                    try { KlinePoint.fromList(item) } catch (e: Exception) { null }
                }
            } else emptyList()
        } catch (e: Exception) {
            Log.e("MarketRepo", "getKlines error", e)
            emptyList()
        }
    }
}
