/*
 * Tests USDT deposit and withdrawal as the demo user against WalletRoutes, which holds deposit
 * addresses and withdrawal records. The spot balance is read from Db. A deposit is simulated by
 * calling WalletRoutes.arrive on the shown address.
 */
package com.beltavex.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.beltavex.stub.Db
import com.beltavex.stub.WalletRoutes
import org.junit.Assert.assertEquals
import org.junit.Test

/** Deposit and withdraw against the stand-in's wallet. */
class WalletTest : AppTestBase() {
    override val user = "demo@beltavex.test"
    /**
     * Available USDT in user 1's spot account.
     */
    private fun usdt() = Db.bal(1, "spot", "USDT").available

    @Test fun depositAddressStaysAndDepositArrives() {
        go("deposit")
        // Opening the page makes the server create the address.
        rule.waitUntil(10_000) { WalletRoutes.addrs.isNotEmpty() }
        val a = WalletRoutes.addrs.single().address
        waitText(a)
        // Credits 250 USDT to that address as an arriving deposit.
        WalletRoutes.arrive(a, "USDT", 250.0)
        rule.onNodeWithContentDescription(t("common_back")).performClick()
        go("deposit")
        waitText(a)
        // Reopening reuses the address instead of creating another.
        assertEquals(1, WalletRoutes.addrs.size)
        waitText("+250 USDT")
        waitText(t("deposit_status_completed"))
        // 10000 + 250 = 10250.
        waitText("10250 USDT", substring = true)
        assertEquals(10250.0, usdt(), 1e-9)
    }

    /** Fills the withdraw form; a null [amount] taps "All". */
    private fun openWithdraw(address: String, amount: String?) {
        click(t("assets_title")); click(t("assetLog_withdraw"))
        waitText(t("withdraw_enterAddress"))
        // Field 0 takes the address and field 1 the amount.
        rule.onAllNodes(hasSetTextAction())[0].performTextInput(address)
        if (amount == null) click(t("common_all")) else rule.onAllNodes(hasSetTextAction())[1].performTextInput(amount)
        click(t("withdraw_confirm"))
    }

    @Test fun withdrawAllLowersBalanceAndIsPending() {
        openWithdraw("TXyz123", null)
        waitText(t("withdraw_submittedPending"))
        waitText(t("withdraw_status_pending"))
        // "All" moves the whole 10000 out of spot, with a fee of 1.
        waitText("-10000 USDT"); waitText("${t("assetLog_fee")} 1", substring = true)
        assertEquals(0.0, usdt(), 1e-9)
        val w = WalletRoutes.withdraws.single()
        // 10000 - 1 = 9999 is the amount sent to the address.
        assertEquals("9999", w.actual_amount)  // the TRC20 fee comes out of the amount
        assertEquals("pending", w.status)
    }

    @Test fun withdrawAboveBalanceShowsMessage() {
        openWithdraw("TXyz123", "20000")
        waitText(t("transfer_insufficient"))
        // 20000 exceeds the 10000 balance, so no record is made and the balance stays.
        assertEquals(0, WalletRoutes.withdraws.size)
        assertEquals(10000.0, usdt(), 1e-9)
    }
}
