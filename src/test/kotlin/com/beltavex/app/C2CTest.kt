/*
 * Exercises C2C buying, order chat and the merchant centre, checking the visible texts as well as
 * the stub's OtcRoutes and Db state. Tests that need the other side switch identity mid-test by
 * overwriting TokenManager's token and user id, so later requests go out as that user without a
 * new login. The amount typed into the buy form decides whether the order passes the ad's limits.
 * Balances are read from Db before and after an action to check the frozen and released coin.
 */
package com.beltavex.app

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.beltavex.app.data.api.TokenManager
import com.beltavex.stub.Db
import com.beltavex.stub.OtcRoutes
import com.beltavex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** C2C trade, order chat; the cheapest seeded sell ad is GoldenOTC's (user 21, limits 50-5000 USDT). */
class C2CTest : AppTestBase() {
    override val user = "demo@beltavex.test"
    /**
     * This email belongs to user 21; actAsSeller pairs its token with that id.
     */
    private val seller = "otc.gold@beltavex.test"

    /**
     * Buys from the first node labelled buy, the top ad; the amount is in USDT and must lie within
     * that ad's limits for an order to open.
     */
    private fun placeOrder(amount: String) {
        go("c2c"); click(t("common_buy"))
        node(t("c2c_enterAmount")).performTextInput(amount)
        click(t("common_confirm"))
    }

    /**
     * Sets token and id together so both name the seller.
     */
    private fun actAsSeller() { TokenManager.token = StubServer.token(seller); TokenManager.userId = 21 }
    private fun back() { rule.onNodeWithContentDescription(t("common_back")).performClick(); rule.waitForIdle() }

    @Test fun buyMarkPaidThenSellerReleases() {
        // The buyer's available USDT before the order, to check that exactly the order amount
        // arrives on release.
        val before = Db.bal(1, "spot", "USDT").available
        placeOrder("100")
        click(t("c2c_order_markPaid"))
        waitText(t("c2c_markedPaidWait"))
        assertEquals("paid", OtcRoutes.orders.single().status)
        // Once the buyer has marked the order paid, the seller's 100 USDT is held as frozen.
        assertEquals(100.0, Db.bal(21, "spot", "USDT").frozen, 1e-9)
        back(); click(t("c2c_myOrders"))
        waitText("${t("common_buy")} 100 USDT")
        actAsSeller()
        // As seller, the same order appears under the seller role, labelled as a sell of 100 USDT.
        click(t("c2c_order_sellerRole")); click("${t("common_sell")} 100 USDT")
        click(t("c2c_confirmReleaseCoin"))
        waitText(t("c2c_releasedComplete"))
        assertEquals("completed", OtcRoutes.orders.single().status)
        // Release moves the frozen coin to the buyer: the buyer gains 100 and the seller's frozen
        // balance drops back to 0.
        assertEquals(before + 100, Db.bal(1, "spot", "USDT").available, 1e-9)
        assertEquals(0.0, Db.bal(21, "spot", "USDT").frozen, 1e-9)
    }

    @Test fun amountOutsideLimitsShowsMessage() {
        // 10 is under the ad's lower limit of 50, so the order is refused and none is stored.
        placeOrder("10")
        waitText(t("c2c_invalidAmount"))
        assertTrue(OtcRoutes.orders.isEmpty())
    }

    @Test fun appealWithReason() {
        placeOrder("80")
        click(t("c2c_order_appeal"))
        node(t("c2c_appealDesc")).performTextInput("seller does not answer"); click(t("c2c_submitAppeal"))
        waitText(t("c2c_appealSubmittedProcess"))
        assertEquals("appealing", OtcRoutes.orders.single().status)
    }

    @Test fun quickBuyTakesBestAdAndPays() {
        go("c2c"); click(t("c2c_quickZone"))
        node(t("c2c_enterAmount")).performTextInput("100"); click(t("common_buy"))
        click(t("c2c_order_markPaid")); waitText(t("c2c_markedPaidWait"))
        // Quick buy picks the best ad, ad 1 in the seed, and flags the order as quick.
        val o = OtcRoutes.orders.single(); assertTrue(o.quick); assertEquals(1, o.ad.id); assertEquals("paid", o.status)
    }

    @Test fun chatMessageShowsForOtherSide() {
        placeOrder("60")
        click(t("c2c_contactSeller"))
        node(t("c2c_chatPlaceholder")).performTextInput("hello seller")
        click(t("chat_send"))
        // Waits until the stub holds the message addressed to user 21 before switching sides, so
        // the seller finds it.
        rule.waitUntil(10_000) { OtcRoutes.msgs.any { it.message == "hello seller" && it.to == 21L } }
        back(); actAsSeller(); go("c2c")
        click(t("c2c_tab_messages")); click("hello seller")
        waitText("demo@beltavex.test")
        // Opening the chat as recipient marks the message read.
        rule.waitUntil(10_000) { OtcRoutes.msgs.single().read }
        waitText("hello seller")
    }
}

/** The merchant centre: application, bond, payment methods and own ads (the bond approves an application). */
class C2CMerchantTest : AppTestBase() {
    override val user = "demo@beltavex.test"
    /**
     * Scrolls the node into view first, since the merchant form is longer than the screen.
     */
    private fun tap(text: String) { node(text).performScrollTo().performClick(); rule.waitForIdle() }
    private fun type(label: String, v: String) = node(label).performScrollTo().performTextInput(v)
    private fun actAs(email: String, id: Long) { TokenManager.token = StubServer.token(email); TokenManager.userId = id }
    /**
     * Fills an ad for 500 USDT at 7.00 CNY with the given per-order limits and Alipay as payment,
     * then publishes it.
     */
    private fun adForm(min: String, max: String) {
        type("${t("c2c_price")} (CNY)", "7.00"); type("${t("c2c_quantity")} (USDT)", "500")
        type(t("c2c_ad_minLimit"), min); type(t("c2c_ad_maxLimit"), max)
        tap(t("c2c_pay_alipay")); tap(t("c2c_ad_publish"))
    }

    @Test fun applyPayBondSetPaymentPublishAndUnlist() {
        go("c2c"); click(t("c2c_tab_profile"))
        type(t("c2c_merchantApply_enterRealName"), "Demo User"); type(t("c2c_idCardNum"), "110101199001011234")
        tap(t("c2c_merchant_submit")); waitText(t("c2c_merchant_pending"))
        // Read after the application, so the next check counts only the bond.
        val before = Db.bal(1, "spot", "USDT").available
        tap(t("c2c_merchantApply_depositBond")); waitText(t("c2c_verifiedMerchant"))
        // The bond takes 1000 USDT from spot and makes demo a verified merchant.
        assertEquals(before - 1000, Db.bal(1, "spot", "USDT").available, 1e-9)
        type(t("c2c_alipay"), "demo@alipay.test"); type(t("c2c_alipayName"), "Demo User"); tap(t("common_save"))
        // Waits for the saved Alipay account in the stub before publishing, since the ad form
        // picks Alipay as its payment method.
        rule.waitUntil(10_000) { OtcRoutes.merchants[1L]?.pay?.get("alipay") == "demo@alipay.test" }
        adForm("10", "200"); waitText(t("c2c_unlistAd"))
        // Another user (id 2) must see demo's new ad in the C2C list.
        actAs("twofa@beltavex.test", 2)
        rule.onNodeWithContentDescription(t("common_back")).performClick(); go("c2c"); waitText("Demo")
        actAs(user, 1)
        click(t("c2c_tab_profile")); tap(t("c2c_unlistAd")); waitText(t("c2c_listAd"))
        // Status 0 is the unlisted state of demo's only ad.
        assertEquals(0, OtcRoutes.ads.single { it.uid == 1L }.status)
    }

    @Test fun adWithMinAboveMaxShowsMessage() {
        actAs("otc.gold@beltavex.test", 21)
        go("c2c"); click(t("c2c_tab_profile"))
        // A minimum of 300 above a maximum of 100 is refused, so the seller keeps its 3 seeded
        // ads.
        adForm("300", "100"); waitText(t("c2c_amountRange"))
        assertEquals(3, OtcRoutes.ads.count { it.uid == 21L })
    }
}
