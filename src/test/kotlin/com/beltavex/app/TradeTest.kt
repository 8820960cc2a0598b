/*
 * Drives the trade tab in spot, futures and convert modes, plus the options page, as the demo
 * user. User 1's balances in Db are read as available and frozen pairs under the Db lock. Amounts
 * follow from a BTC price of 67250.5, so 0.1 BTC costs 6725.05 USDT. A second class checks that
 * ordering while logged out leads away from the trade page.
 */
package com.beltavex.app

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.beltavex.stub.Db
import org.junit.Assert.assertEquals
import org.junit.Test

/** Trade tab (spot, futures, convert) and options, as the demo user (spot 10000 USDT + 0.5 BTC, contract 2000 USDT). */
class TradeTest : AppTestBase() {
    override val user = "demo@beltavex.test"
    /**
     * The quantity field's hint, which names the base coin.
     */
    private val qty get() = "${t("trade_qtyPlaceholder")} (BTC)"
    private fun bal(acct: String, coin: String) = synchronized(Db) { Db.bal(1, acct, coin).let { it.available to it.frozen } }
    private fun input(hint: String, v: String) { node(hint).performTextInput(v); rule.waitForIdle() }
    /** Waits until the page's list holds [text], scrolling it into view. */
    private fun see(text: String) = rule.waitUntil(10_000) {
        // An AssertionError means the list has no such item yet, so the wait tries again.
        try { rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text)); true } catch (_: AssertionError) { false }
    }
    private fun openTrade(mode: String? = null) {
        click(t("assetLog_trade")); mode?.let { click(t(it)) }
        // Futures trade from the contract account's 2000 USDT; the other modes trade from spot's
        // 10000.
        waitText("${t("trade_availableLabel")} ${if (mode == "nav_futures") 2000 else 10000} USDT")
    }

    @Test fun spotMarketBuyMovesBalancesAndShowsInOwnTrades() {
        openTrade(); click(t("trade_marketOrder")); input(qty, "0.1"); click("${t("trade_buy")} BTC")
        // BTC rises from 0.5 toward 0.6, so crossing 0.55 means the order filled.
        rule.waitUntil(10_000) { bal("spot", "BTC").first > 0.55 }
        // 10000 - 6725.05 = 3274.95 USDT remains.
        assertEquals(10000 - 6725.05, bal("spot", "USDT").first, 1e-6)
        see(t("trade_tradesTab")); click(t("trade_tradesTab")); see("0.1")
    }

    @Test fun limitOrderIsListedAndCancelReleasesIt() {
        openTrade(); input("${t("trade_enterPrice")} (USDT)", "60000"); input(qty, "0.01"); click("${t("trade_buy")} BTC")
        see("60000"); see(t("common_cancel"))
        // A limit buy of 0.01 at 60000 freezes 600, so 9400 stays available.
        assertEquals(9400.0 to 600.0, bal("spot", "USDT"))
        // Cancelling unfreezes the 600.
        click(t("common_cancel")); waitGone(t("common_cancel"))
        assertEquals(10000.0 to 0.0, bal("spot", "USDT"))
    }

    @Test fun emptyOrZeroQuantityShowsItsMessage() {
        openTrade(); click("${t("trade_buy")} BTC"); waitText(t("trade_enterValidQty"))
        input(qty, "0"); click("${t("trade_buy")} BTC"); waitText(t("trade_enterValidQty"))
        // Neither attempt may leave a trade log for user 1.
        assertEquals(0, synchronized(Db) { Db.logs.count { it.uid == 1L && it.type.startsWith("trade") } })
    }

    @Test fun futuresOrderOpensPositionThatCloseRemoves() {
        openTrade("nav_futures"); click(t("trade_marketOrder")); input(qty, "0.1"); click("${t("trade_openLong")} BTC")
        see(t("trade_closePosition"))
        // Opening a 0.1 BTC long takes 672.505 from contract USDT, a tenth of the 6725.05
        // notional.
        assertEquals(2000 - 672.505, bal("contract", "USDT").first, 1e-6)
        click(t("trade_closePosition")); see(t("trade_noPositions"))
        // Closing returns the full 2000.
        assertEquals(2000.0, bal("contract", "USDT").first, 1e-6)
    }

    @Test fun convertMovesBalancesAtTheRate() {
        openTrade("convert_title"); input(t("transfer_inputAmount"), "1000"); click(t("common_confirm"))
        rule.waitUntil(10_000) { bal("spot", "USDT").first < 9999 }
        assertEquals(9000.0, bal("spot", "USDT").first, 1e-6)
        // 1000 USDT buys 1000 / 67250.5 ≈ 0.01487 BTC, on top of the 0.5.
        assertEquals(0.5 + 1000 / 67250.5, bal("spot", "BTC").first, 1e-9)
    }

    @Test fun optionOrderShowsInPositions() {
        go("option"); waitText("${t("trade_availableLabel")} 10000 USDT")
        input("${t("option_amount")} (USDT)", "100"); click("${t("option_call")} BTC")
        see("BTCUSDT ${t("option_call")}")
        // The 100 USDT stake comes from spot.
        assertEquals(9900.0, bal("spot", "USDT").first, 1e-6)
    }
}

/** Logged out: placing an order opens the login page instead. */
class TradeLoggedOutTest : AppTestBase() {
    @Test fun orderSendsToLogin() {
        click(t("assetLog_trade")); node("${t("trade_qtyPlaceholder")} (BTC)").performTextInput("0.1")
        // The buy button going away shows that the login page replaced the trade page.
        click("${t("trade_buy")} BTC"); waitGone("${t("trade_buy")} BTC")
    }
}
