/*
 * Drives the account settings page of the logged-in demo user through the UI, then checks the
 * result on TokenManager, the stub's Db or a direct login call. Each test reaches the page with
 * open() and finds text fields by their position among nodes that accept text. login() asks the
 * backend directly after the UI change, so the asserted codes show what the server now accepts,
 * not only what the screen shows.
 */
package com.beltavex.app

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.beltavex.app.data.api.ApiClient
import com.beltavex.app.data.api.TokenManager
import com.beltavex.app.data.model.LoginRequest
import com.beltavex.stub.Db
import com.beltavex.stub.Totp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** Nickname, password and 2FA on the account settings page (reached from the profile). */
// 320dp wide: under Robolectric a Dialog holding a text field never gets idle on wider screens (robolectric issue #8460).
@Config(sdk = [35], qualifiers = "w320dp-h891dp")
class AccountSettingsTest : AppTestBase() {
    /**
     * Must be a seeded email: AppTestBase writes its session before launch, and login() and the
     * 2FA check look it up again.
     */
    override val user = "demo@beltavex.test"

    /**
     * The settings entry is reached only from the profile, which go() opens through the logo;
     * click waits until the label stops moving.
     */
    private fun open() { go("profile"); click(t("profile_settings")) }
    /**
     * The index counts every node with a set-text action in tree order, so it depends on which
     * fields the open dialog or page shows.
     */
    private fun field(i: Int) = rule.onAllNodes(hasSetTextAction())[i]
    /** The code of a password login against the stand-in. */
    private fun login(pw: String) = runBlocking { ApiClient.cexApi.login(LoginRequest(user, pw)).code }

    @Test fun nicknameSavedShowsOnProfile() {
        open(); click(t("profile_nickname"))
        // Clearing the field first brings up the empty-nickname prompt, which shows the
        // replacement reached the field before the new name is typed.
        field(0).performTextReplacement("")
        waitText(t("accountSettings_enterNewNickname"))
        field(0).performTextReplacement("Neo")
        click(t("common_save"))
        waitText(t("profile_nicknameSaved"))
        // The name must show on the profile after going back and be stored in TokenManager, not
        // only in the dialog.
        rule.onNodeWithContentDescription(t("common_back")).performClick()
        waitText(t("profile_title")); waitText("Neo")
        assertEquals("Neo", TokenManager.userNickname)
    }

    @Test fun passwordChangeLetsOnlyTheNewOneLogIn() {
        open(); click(t("profile_changePassword"))
        // Submitting with both fields empty is rejected with the fill-all message.
        click(t("accountSettings_confirmChange"))
        waitText(t("profile_fillAllFields"))
        field(0).performTextInput("wrong-old"); field(1).performTextInput("newpass789")
        click(t("accountSettings_confirmChange"))
        waitText("incorrect old password")
        // Only the old-password field is replaced; the new one keeps newpass789.
        field(0).performTextReplacement("demo123456")
        click(t("accountSettings_confirmChange"))
        waitText(t("backend_auth_passwordChanged"))
        // Code 1 for the old password and 0 for the new one show the change reached the server.
        assertEquals(1, login("demo123456"))
        assertEquals(0, login("newpass789"))
    }

    @Test fun twoFactorSetUpWithCodeTurnsOnAndLoginAsksForIt() {
        open(); click(t("profile_twofaSetupTitle"))
        // The otpauth link an authenticator app would scan
        val link = node("otpauth://", substring = true).fetchSemanticsNode().config[SemanticsProperties.Text].joinToString()
        // The value of the secret parameter in that link is turned into a current code, as an
        // authenticator app would do.
        field(0).performTextInput(Totp.code(link.substringAfter("secret=").substringBefore('&')))
        click(t("profile_twofaConfirmEnable"))
        waitText(t("profile_twofaEnabled"))
        assertTrue(Db.users.first { it.email == user }.twofa)
        // The Db flag and a login answering 2 show the backend turned 2FA on.
        assertEquals(2, login("demo123456"))
    }
}
