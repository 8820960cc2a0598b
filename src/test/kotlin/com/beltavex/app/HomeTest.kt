/*
 * Drives the home, assets, transfer, support chat and coming-soon screens as the seeded demo user.
 * Each visible result is checked against the stub server's in-memory state in Db and the route
 * objects. Taps and waits go through helpers from AppTestBase, while assertions read balances,
 * transfers, favorites and chat records straight from the server side. Writes that must land
 * between two UI steps hold the Db lock, so the server cannot act in between. A second class
 * checks that a first launch adopts the server's default language.
 */
package com.beltavex.app

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.beltavex.app.data.LanguageManager
import com.beltavex.stub.AssetRoutes
import com.beltavex.stub.ChatRoutes
import com.beltavex.stub.Db
import com.beltavex.stub.MarketRoutes
import com.beltavex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Home, assets, transfer, chat, coming soon, for the seeded demo user. */
class HomeTest : AppTestBase() {
    override val user = "demo@beltavex.test"
    /**
     * Retries for up to 30 s because the first index-scrollable list may not yet hold the tagged
     * item. runCatching turns each failed scroll into false, so waitUntil tries again.
     */
    private fun scrollTo(tag: String) { waitText(t("nav_home")); rule.waitUntil(30_000) { runCatching { rule.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasTestTag(tag)) }.isSuccess } }
    /**
     * Values every balance of user 1, available plus frozen, at Db's price for its coin. The sum
     * is formatted with two decimals, giving the figure the screens must show.
     */
    private val total get() = "%.2f".format(Db.balancesOf(1).sumOf { (_, c, b) -> (b.available + b.frozen) * Db.price(c) })

    @Test fun tickersAndFavoriteKeptAfterReload() {
        // Each seeded ticker must have a reachable favorite toggle and must show its base coin.
        Db.tickers.forEach { scrollTo("fav_${it.symbol}"); node(it.base) }
        scrollTo("fav_SOLUSDT"); rule.onNodeWithTag("fav_SOLUSDT").performClick()
        // Waits on the server rather than the UI, so the later reload reads a stored favorite.
        rule.waitUntil(5_000) { "SOLUSDT" in MarketRoutes.favorites.getValue(1L) }
        // Leaving for Explore and coming back reloads the home page. The favorites tab then shows
        // what the server kept: the seeded ones plus SOL, but not XRP.
        click(t("explore_title")); click(t("nav_home")); click(t("home_favorites"))
        listOf("BTCUSDT", "ETHUSDT", "SOLUSDT").forEach { scrollTo("fav_$it") }
        assertTrue(rule.onAllNodesWithTag("fav_XRPUSDT").fetchSemanticsNodes().isEmpty())
    }

    @Test fun assetsTotalAndLogs() {
        // Pins the seeded total, so a change to seeded balances or prices fails here first.
        assertEquals("53666.85", total)
        waitText(total)
        // "$$total" renders a dollar sign before the figure, as the assets page prints it.
        click(t("assets_title")); waitText("$$total")
        // The seeded credits appear in the log with six decimals.
        click(t("assets.logs")); waitText("+10000.000000 USDT"); waitText("+0.500000 BTC")
        // the session ends on the server: the page says so instead of a $0.00 total
        synchronized(Db) { Db.tokens.clear() }
        click(t("nav_home")); click(t("assets_title")); waitText("login required")
    }

    @Test fun transferMovesBalanceAndOverBalanceFails() {
        // Gives BTC eight decimals so the later "All" tap shows the amount cut to four: 0.12345678
        // becomes 0.1234.
        synchronized(Db) { Db.bal(1, "spot", "BTC").available = 0.12345678 }
        click(t("assets_title")); click(t("assetLog.transfer"))
        val submit = hasClickAction() and hasText(t("transfer_submit"))
        // 99999 exceeds the 10000 USDT in spot, so the form must refuse it before any transfer
        // reaches the server.
        rule.onNode(hasSetTextAction()).performTextInput("99999")
        rule.onNode(submit).performClick(); waitText(t("transfer_insufficient"))
        assertEquals(10000.0, Db.bal(1, "spot", "USDT").available, 1e-9); assertTrue(AssetRoutes.transfers.isEmpty())
        rule.onNode(hasSetTextAction()).performTextClearance(); rule.onNode(hasSetTextAction()).performTextInput("250.25")
        rule.onNode(submit).performClick(); waitText(t("transfer.transferSuccess"))
        // 10000 - 250.25 = 9749.75 stays in spot, and 2000 + 250.25 = 2250.25 lands in contract.
        assertEquals(9749.75, Db.bal(1, "spot", "USDT").available, 1e-9); assertEquals(2250.25, Db.bal(1, "contract", "USDT").available, 1e-9)
        waitText("9749.7500 USDT"); waitText("250.25 USDT"); waitText("completed") // the record shows under the form at once
        // "All" fills in no more than the balance
        click("BTC"); click(t("assets_logFilterAll")); rule.onNode(submit).performClick()
        // The second transfer record is the BTC one, and contract BTC ends at exactly 0.1234.
        rule.waitUntil(5_000) { AssetRoutes.transfers.size == 2 }; assertEquals(0.1234, Db.bal(1, "contract", "BTC").available, 1e-9)
    }

    @Test fun chatHistorySendAndPush() {
        click(t("support_onlineService"))
        waitText("Open Assets, tap Deposit, choose USDT and a network.")
        // The agent push later in this test reaches the page only once the page's socket for user
        // 1 is registered on the server.
        rule.waitUntil(10_000) { !ChatRoutes.sockets[1L].isNullOrEmpty() }
        val input = rule.onNode(hasSetTextAction())
        // the stand-in answers the send only after the next draft is typed
        synchronized(Db) { input.performTextInput("Hello from the test"); click("Send"); waitText("Hello from the test"); input.performTextInput("Next draft") }
        // Confirms the server stored the message under user 1 before an agent push is sent.
        rule.waitUntil(5_000) { ChatRoutes.messages.any { it.uid == 1L && it.content == "Hello from the test" } }
        StubServer.pushChat(1, "An agent answers"); waitText("An agent answers")
        // the socket's copy of the own message and the send's reply make one bubble; the draft stays
        assertEquals(1, rule.onAllNodesWithText("Hello from the test").fetchSemanticsNodes().size)
        input.assert(hasText("Next draft"))
        // a send the server refuses: its bubble goes, the text is back in the field, the toast shows on return
        synchronized(Db) { Db.tokens.clear() }
        input.performTextClearance(); input.performTextInput("Lost?"); click("Send")
        // The field gets the refused text back, and waiting on it marks the end of the failed
        // send.
        rule.waitUntil(5_000) { runCatching { input.assert(hasText("Lost?")) }.isSuccess }
        // A single node with the text means it sits only in the field, not also in a bubble, and
        // the server kept nothing.
        assertEquals(1, rule.onAllNodesWithText("Lost?").fetchSemanticsNodes().size); assertTrue(ChatRoutes.messages.none { it.content == "Lost?" })
        rule.onNodeWithContentDescription("Back").performClick(); waitText(t("chat_sendFailed"))
    }

    @Test fun comingSoonToast() {
        click(t("home_cards")); waitText(t("app_cardComingSoon"))
        waitGone(t("app_cardComingSoon"))  // the toast dismisses itself after 1.5 s
    }
}

/** A first launch takes the server's default language. */
class LanguageTest : AppTestBase() {
    /**
     * Runs before the app starts, so the first launch reads "en" as the server default.
     */
    override fun beforeLaunch() { Db.defaultLanguage = "en" }

    @Test fun serverDefaultLanguage() {
        // The language arrives from the server asynchronously, hence the wait.
        rule.waitUntil(10_000) { LanguageManager.currentLanguage.value == "en" }
        assertEquals("Home", t("nav_home")); waitText("Home")
    }
}
