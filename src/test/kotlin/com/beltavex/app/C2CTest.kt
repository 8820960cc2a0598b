package com.beltavex.app

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.beltavex.app.data.api.TokenManager
import com.beltavex.stub.Db
import com.beltavex.stub.OtcRoutes
import com.beltavex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** J14 C2C trade, J15 order chat; the cheapest seeded sell ad is GoldenOTC's (user 21, limits 50-5000 USDT). */
class C2CTest : AppTestBase() {
    override val user = "demo@beltavex.test"
    private val seller = "otc.gold@beltavex.test"

    private fun placeOrder(amount: String) {
        go("c2c"); click(t("common_buy"))
        node(t("c2c_enterAmount")).performTextInput(amount)
        click(t("common_confirm"))
    }

    private fun actAsSeller() { TokenManager.token = StubServer.token(seller); TokenManager.userId = 21 }
    private fun back() { rule.onNodeWithContentDescription("back").performClick(); rule.waitForIdle() }

    @Test fun buyMarkPaidThenSellerReleases() {
        val before = Db.bal(1, "spot", "USDT").available
        placeOrder("100")
        click(t("c2c_order_markPaid"))
        waitText(t("c2c_markedPaidWait"))
        assertEquals("paid", OtcRoutes.orders.single().status)
        assertEquals(100.0, Db.bal(21, "spot", "USDT").frozen, 1e-9)
        back(); click(t("c2c_myOrders"))
        waitText("${t("common_buy")} 100 USDT")
        actAsSeller()
        click(t("c2c_order_sellerRole")); click("${t("common_sell")} 100 USDT")
        click(t("c2c_confirmReleaseCoin"))
        waitText(t("c2c_releasedComplete"))
        assertEquals("completed", OtcRoutes.orders.single().status)
        assertEquals(before + 100, Db.bal(1, "spot", "USDT").available, 1e-9)
        assertEquals(0.0, Db.bal(21, "spot", "USDT").frozen, 1e-9)
    }

    @Test fun amountOutsideLimitsShowsMessage() {
        placeOrder("10")
        waitText(t("c2c_invalidAmount"))
        assertTrue(OtcRoutes.orders.isEmpty())
    }

    @Test fun chatMessageShowsForOtherSide() {
        placeOrder("60")
        click(t("c2c_contactSeller"))
        node(t("c2c_chatPlaceholder")).performTextInput("hello seller")
        click(t("chat_send"))
        rule.waitUntil(10_000) { OtcRoutes.msgs.any { it.message == "hello seller" && it.to == 21L } }
        back(); actAsSeller(); go("c2c")
        click(t("c2c_tab_messages")); click("hello seller")
        waitText("demo@beltavex.test")
        rule.waitUntil(10_000) { OtcRoutes.msgs.single().read }
        waitText("hello seller")
    }
}
