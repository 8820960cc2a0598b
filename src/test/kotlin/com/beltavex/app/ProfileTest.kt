/*
 * Covers the profile page, logging out, choosing a language and submitting KYC as the demo user.
 * The language test reads LanguageManager and the app's shared preferences, checking that the
 * choice survives an activity recreate. The KYC test checks the user's status in Db.
 */
package com.beltavex.app

import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.beltavex.app.data.LanguageManager
import com.beltavex.app.data.api.TokenManager
import com.beltavex.stub.Db
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** Profile and log out, language choice, KYC. */
class ProfileTest : AppTestBase() {
    override val user = "demo@beltavex.test"

    /** Clicks a row of the profile that may lie below the fold. */
    private fun tap(text: String) { node(text).performScrollTo().performClick(); rule.waitForIdle() }
    /**
     * Presses the back icon, found by its localized content description.
     */
    private fun back() { rule.onNodeWithContentDescription(t("common_back")).performClick(); rule.waitForIdle() }

    @Test fun profileShowsUserThenLogOut() {
        go("profile")
        waitText("Demo"); waitText("demo@beltavex.test")
        tap(t("profile_logout"))
        waitText(t("login_logoutSuccess"))
        // Logging out clears the token. The profile then offers login and no longer shows the
        // email.
        assertFalse(TokenManager.isLoggedIn())
        go("profile")
        waitText(t("common.login"))
        assertEquals(0, rule.onAllNodesWithText("demo@beltavex.test").fetchSemanticsNodes().size)
    }

    @Test fun languageChoiceChangesTextsAndIsKept() {
        go("profile"); tap(t("settings_language")); tap("English"); back()
        assertEquals("en", LanguageManager.currentLanguage.value)
        // After choosing English, the bottom bar reads "Home".
        waitText("Home")
        go("profile"); tap(t("settings_language")); tap("简体中文"); back()
        waitText("首页")
        // Recreating the activity shows whether the choice is read back from storage.
        rule.activityRule.scenario.recreate()
        waitText(t("nav_home"))
        assertEquals("zh-CN", LanguageManager.currentLanguage.value)
        // The choice is stored under "app_language" in the "cex_prefs" preferences.
        val saved = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("cex_prefs", Context.MODE_PRIVATE).getString("app_language", null)
        assertEquals("zh-CN", saved)
    }

    @Test fun kycSubmissionGoesPendingAndEmptyNameShowsMessage() {
        go("profile"); click(t("kyc_title"))
        // Submitting an empty form asks for the full name first.
        click(t("kyc_submit"))
        waitText(t("kyc_enterFullName"))
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("Zhang San")
        // The second editable field holds the ID number.
        rule.onAllNodes(hasSetTextAction())[1].performTextInput("110101199001011234")
        click(t("kyc_submit"))
        waitText(t("kyc_submittedWaitReview"))
        waitText("Zhang San", substring = true)
        // The test expects the server to store status 1 once the submission is pending review.
        assertEquals(1, Db.users.first { it.email == user }.kycStatus)
    }
}
