/*
 * Covers the Web3 swap quote, copy trading and strategy subscriptions as the demo user. Text is
 * checked against prices, traders and strategies held by InvestRoutes, and balances against Db.
 * Money moves are verified by reading user 1's USDT in each account: spot starts at 10000, and the
 * copy and strategy accounts start at 0.
 */
package com.beltavex.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.beltavex.stub.Db
import com.beltavex.stub.InvestRoutes
import com.beltavex.stub.arr
import com.beltavex.stub.fmt
import com.beltavex.stub.num
import com.beltavex.stub.str
import org.junit.Assert.assertEquals
import org.junit.Test

/** Web3 swap quote, copy trading, strategies, as the demo user. */
class InvestTest : AppTestBase() {
    override val user = "demo@beltavex.test"
    /**
     * Available USDT of user 1 in the named account.
     */
    private fun bal(acct: String) = Db.bal(1, acct, "USDT").available
    private fun tap(text: String) { node(text).performScrollTo(); click(text) }
    /**
     * Always writes into the first editable field, replacing what it holds.
     */
    private fun type(s: String) = rule.onAllNodes(hasSetTextAction())[0].performScrollTo().performTextReplacement(s)

    @Test fun web3QuoteFromSeededPricesAndFailure() {
        click("Web3"); waitText(t("web3_walletBalance")); waitText("(ETH)", substring = true)
        // ETH priced in USDT on the Ethereum chain, taken as the ratio of the two seeded token
        // prices.
        val eth = InvestRoutes.token("Ethereum", "ETH")!!.price / InvestRoutes.token("Ethereum", "USDT")!!.price
        type("2"); tap(t("web3_getQuote"))
        // The quote takes the fee off the gross amount. For example, with eth at 3000 and a fee of
        // 0.5 percent, 2 ETH gives 2 * 3000 * 0.995 = 5970 USDT.
        waitText("≈ ${fmt(2 * eth * (1 - InvestRoutes.seed.num("web3_fee_pct") / 100))} USDT")
        waitText("1 ETH ≈ ${fmt(eth)} USDT")
        // A zero amount gets no quote, only the failure text.
        type("0"); tap(t("web3_getQuote"))
        waitText(t("web3_getQuoteFailed"), substring = true)
    }

    @Test fun followListsAndRaisesFollowersUnfollowReturns() {
        go("copytrade")
        // The trader with the highest roi is ranked first, and n keeps that trader's follower
        // count from before following.
        val top = InvestRoutes.traders.maxBy { it.roi }; val n = top.followers
        waitText("#1  ${top.name}"); tap(t("copy_follow"))
        tap(t("common_confirm")); waitText(t("transfer_inputAmount"))
        type("100"); tap(t("common_confirm"))
        waitText("${n + 1} ${t("copy_people")}"); waitText(t("copy_followed"))
        // Following with 100 moves it from spot into the copy account.
        assertEquals(9900.0, bal("spot"), 1e-9); assertEquals(100.0, bal("copy"), 1e-9)
        tap(t("copy_following")); waitText(top.name); tap(t("trade_unfollowBtn"))
        waitText(t("copy_unfollowSuccess")); waitText(t("common_noData"))
        // Unfollowing returns the 100, and the follower count goes back to n.
        assertEquals(10000.0, bal("spot"), 1e-9); assertEquals(n, top.followers)
    }

    @Test fun subscribeMovesAmountStopEndsIt() {
        go("strategy")
        val s = InvestRoutes.seed.arr("strategies")[0]; val min = s.num("min_amount")
        // Half the minimum is rejected with a message that quotes the seed's own min_amount text.
        tap(s.str("name")); waitText(t("strategy_create")); type(fmt(min / 2)); tap(t("strategy_create"))
        waitText("${t("strategy_minInvest")} ${s.str("min_amount")} USDT")
        type(fmt(min * 2)); tap(t("strategy_create"))
        waitText(t("strategy_running"))
        // With a minimum of 100, subscribing 200 leaves 9800 in spot and 200 in the strategy
        // account; stopping returns it all.
        assertEquals(10000 - min * 2, bal("spot"), 1e-9); assertEquals(min * 2, bal("strategy"), 1e-9)
        tap(t("strategy_stop")); waitText(t("strategy_stopped"))
        assertEquals(10000.0, bal("spot"), 1e-9); assertEquals(0.0, bal("strategy"), 1e-9)
    }
}
