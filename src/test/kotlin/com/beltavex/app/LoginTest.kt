/*
 * Exercises registration and login from the home assets card, including the two-factor and
 * emailed-code steps. Users and codes are taken from the stub server's Db. Helpers find fields by
 * test tag. A login counts as done only once TokenManager holds the email and the assets total is
 * on screen.
 */
package com.beltavex.app

import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.beltavex.app.data.api.TokenManager
import com.beltavex.stub.Db
import com.beltavex.stub.Totp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Register and log in on the login page (opened from the home assets card), 2FA and verify-code steps. */
class LoginTest : AppTestBase() {
    /**
     * The label is followed by a space in the UI text, so the wait includes it.
     */
    private fun open() { click(t("home_loginToView")); waitText(t("login_noAccount") + " ") }
    /**
     * performTextInput appends to whatever the field already holds.
     */
    private fun type(tag: String, text: String) { rule.onNodeWithTag(tag).performTextInput(text) }
    private fun submit() { rule.onNodeWithTag("login_submit").performClick(); rule.waitForIdle() }
    private fun login(email: String, pw: String) { type("login_account", email); type("login_password", pw); submit() }
    private fun loggedInAs(email: String) { rule.waitUntil(10_000) { TokenManager.userEmail == email }; waitText(t("assets.totalValue")) }

    @Test fun registerThenWrongAndRightPassword() {
        open(); click(t("login_register"))
        // "abc" is too short, and it stays in the field.
        type("login_account", "new@beltavex.test"); type("login_password", "abc"); submit()
        waitText(t("login_passwordTooShort"))
        // Appending gives "abcdef123", the password the server must store. The terms box has to be
        // ticked before the register submit goes through.
        type("login_password", "def123"); click(t("login_termsAgree")); submit()
        loggedInAs("new@beltavex.test")
        assertTrue(Db.users.any { it.email == "new@beltavex.test" && it.password == "abcdef123" })
        // Logs out locally, on the UI thread.
        rule.runOnUiThread { TokenManager.clear() }
        waitGone(t("backend_auth_loginSuccess"), timeout = 30_000) // the toast covers the assets card
        click(t("nav_home")); open()
        login("new@beltavex.test", "wrong-pass"); waitText("incorrect account or password")
        // A wrong password leaves no token.
        assertTrue(!TokenManager.isLoggedIn())
        // Clears the field first, since typing appends.
        rule.onNodeWithTag("login_password").performTextClearance()
        type("login_password", "abcdef123"); submit()
        loggedInAs("new@beltavex.test")
    }

    @Test fun twoFactorCodeStep() {
        open(); login("twofa@beltavex.test", "twofa123456")
        // The right password alone is not enough for this account: the 2FA step shows and no token
        // is set yet.
        waitText(t("twofa_title")); assertTrue(!TokenManager.isLoggedIn())
        // Totp.code derives the current code from the account's secret.
        type("login_code", Totp.code("JBSWY3DPEHPK3PXP")); submit()
        loggedInAs("twofa@beltavex.test")
    }

    @Test fun verifyCodeStep() {
        open(); login("verify@beltavex.test", "verify123456")
        click(t("login_sendCode")); waitText(t("login_codeSent"))
        // Reads the code the server recorded for this email when it was sent.
        type("login_code", Db.codes.getValue("verify@beltavex.test")); submit()
        loggedInAs("verify@beltavex.test")
    }
}
