/*
 * Tests US stock trading as the demo user, whose seeded account is already approved: transfer in,
 * market buy, limit order and cancel, and the watchlist. A second class applies for an account as
 * a user without one. Results are checked in the UI and in StockRoutes' positions, orders,
 * watchlists and statuses, and cash in Db's stock account.
 */
package com.beltavex.app

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.beltavex.stub.Db
import com.beltavex.stub.StockRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** US stocks, with the seeded approved account of demo: transfer in, market buy, limit order and cancel, watchlist. */
class StockTest : AppTestBase() {
    override val user = "demo@beltavex.test"
    /**
     * Looks the id up by email rather than assuming it.
     */
    private val uid get() = Db.users.first { it.email == user }.id
    /**
     * Available USDT in the user's stock account.
     */
    private fun cash() = Db.bal(uid, "stock", "USDT").available

    /** Waits until the trade list can scroll to [text]: its cards do not all fit on the screen. */
    private fun at(text: String) = rule.waitUntil(10_000) { runCatching { rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text)) }.isSuccess }
    /**
     * Scrolls the target into view before clicking it.
     */
    private fun tap(text: String) { at(text); click(text) }
    /**
     * Finds the field by its label and appends the value.
     */
    private fun type(label: String, v: String) { at(label); node(label).performTextInput(v); rule.waitForIdle() }

    @Test fun transferBuyLimitOrderCancel() {
        go("stocks"); click(t("common_trade"))
        type(t("stock_transferAmount"), "1000"); tap(t("stock_transferIn"))
        // The stock account starts empty, so it now holds 1000.
        waitText(t("stock_transferInSuccess")); at("$1000.00")
        assertEquals(1000.0, cash(), 1e-9)
        // AAPL (225.50) is the selected stock: 2 shares at the ticker price
        type(t("stock_quantityShares"), "2"); tap(t("stock_confirmBuy"))
        // 2 shares at 225.50 cost 451, leaving 1000 - 451 = 549.
        waitText(t("trade_orderPlaced")); at("$549.00")
        assertEquals(2.0, StockRoutes.pos(uid).getValue("AAPL").qty, 0.0)
        tap(t("stock_limitOrder")); type(t("stock_price"), "100"); type(t("stock_quantityShares"), "1"); tap(t("stock_confirmBuy"))
        // Waits on the server, since the limit order has no toast to wait for.
        rule.waitUntil(5000) { StockRoutes.orders.any { it.type == "limit" } }
        // The limit order takes its 1 * 100 from cash at once: 549 - 100 = 449.
        assertEquals(449.0, cash(), 1e-9)
        click(t("stock_holding"))
        waitText("2 ${t("stock_sharesUnit")}"); waitText("1 ${t("stock_sharesUnit")} @ $100.00")
        click(t("stock_cancelOrder")); waitText(t("stock_revoked")); waitGone(t("stock_cancelOrder"))
        assertEquals("cancelled", StockRoutes.orders.first { it.type == "limit" }.status)
        // Cancelling gives the 100 back.
        assertEquals(549.0, cash(), 1e-9)
    }

    @Test fun watchlistAddShowsInWatchlist() {
        go("stocks"); click(t("common_favorites")); waitText(t("stock_noWatchlist"))
        // The star turns filled once AAPL is on the watchlist.
        click(t("stock_tab_market")); click("AAPL"); click("☆"); waitText("★")
        click(t("common_favorites")); waitText("AAPL")
        assertTrue("AAPL" in StockRoutes.watch.getValue(uid))
    }

    @Test fun emptyShareCountShowsMessage() {
        go("stocks"); click(t("common_trade")); tap(t("stock_confirmBuy"))
        waitText(t("trade_enterValidQty"))
        // With no share count, nothing reaches the server.
        assertTrue(StockRoutes.orders.isEmpty())
    }
}

/** A user without a stock account applies and sees it pending. */
class StockApplyTest : AppTestBase() {
    override val user = "twofa@beltavex.test"

    @Test fun applyShowsPending() {
        go("stocks"); click(t("common_trade")); waitText(t("stock.statusNotOpen"))
        click(t("stock.btnOpenAccount")); waitText(t("stock.statusPending")); waitText(t("stock_applyPendingDesc"))
        // The server records the application as "pending" under the user's id.
        assertEquals("pending", StockRoutes.status[Db.users.first { it.email == user }.id])
    }
}
