/*
 * Checks Earn subscribe and redeem through the UI by comparing the demo user's USDT in the spot
 * and earn accounts and the stub's positions. The shared subscribe helper is an extension on
 * AppTestBase so both test classes can use it. The second class swaps the effect context for a
 * StandardTestDispatcher, so the subscribe call runs after the click has returned, as it does on a
 * device.
 */
package com.beltavex.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.beltavex.stub.Db
import com.beltavex.stub.EarnRoutes
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Test
import kotlin.coroutines.CoroutineContext

/**
 * Available USDT of user 1, the demo user, in the named account.
 */
private fun usdt(account: String) = Db.bal(1, account, "USDT").available

private fun AppTestBase.subscribe(product: String, amount: String) {
    go("earn"); click(product)
    waitText(t("earn_subscribe"))
    // The subscribe form must hold exactly one text field, because onNode fails when several nodes
    // match.
    rule.onNode(hasSetTextAction()).performTextInput(amount)
    click(t("earn_subscribe"))
}

/** Earn: subscribe, summary, redeem against the stand-in (demo starts with a 1000 USDT flexible position). */
class EarnTest : AppTestBase() {
    override val user = "demo@beltavex.test"

    private fun back() = rule.onNodeWithContentDescription(t("common_back")).performClick()
    private fun redeemNewest() {
        click(t("earn_myPositions"), substring = true)
        click(t("earn_redeem"))  // newest position first
    }

    @Test fun subscribeMovesToPositionAndRedeemReturnsIt() {
        subscribe("USDT Flexible", "500")
        waitText(t("backend_earn_subscribeSuccess"))
        // The seed has 10000 in spot and 1000 in earn; 500 moves across, giving 9500 and 1500.
        assertEquals(9500.0, usdt("spot"), 1e-9)
        assertEquals(1500.0, usdt("earn"), 1e-9)
        back(); waitText("1500.00")  // summary
        redeemNewest()
        waitText(t("backend_earn_redeemSuccess"))
        waitText("1000.00")
        assertEquals(10000.0, usdt("spot"), 1e-3)  // principal plus seconds of interest
        assertEquals(1000.0, usdt("earn"), 1e-9)
        // Only the seeded position stays open after the newest one is redeemed.
        assertEquals(1, EarnRoutes.positions.count { it.open })
    }

    @Test fun amountUnderMinimumShowsMessage() {
        subscribe("USDT Flexible", "5")
        waitText(t("earn_belowMinAmount"))
        // Still only the seeded position: the amount of 5 is refused before anything changes.
        assertEquals(1, EarnRoutes.positions.size)
        assertEquals(10000.0, usdt("spot"), 1e-9)
    }

    @Test fun fixedProductRedeemsOnlyAtExpiry() {
        subscribe("USDT 30-Day Fixed", "200")
        waitText(t("backend_earn_subscribeSuccess"))
        back(); redeemNewest()
        waitText("redeemable at expiry", substring = true)
        // The fixed position stays in earn: 1000 seeded plus 200.
        assertEquals(1200.0, usdt("earn"), 1e-9)
    }
}

/** Earn subscribe with the composition's coroutines queued as on a device: the call runs after the click has returned. */
class EarnDispatchedTest : AppTestBase() {
    override val user = "demo@beltavex.test"
    override val effectContext: CoroutineContext get() = StandardTestDispatcher()

    @Test fun subscribeSendsTheAmountAsTyped() {
        subscribe("USDT Flexible", "321")
        waitText(t("backend_earn_subscribeSuccess"))
        // The 321 must reach the server unchanged despite the delayed launch: 10000 - 321 = 9679
        // left in spot.
        assertEquals(321.0, EarnRoutes.positions.last { it.open }.principal, 1e-9)
        assertEquals(9679.0, usdt("spot"), 1e-9)
    }
}
