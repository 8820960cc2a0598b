package com.beltavex.app

import android.content.Context
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.beltavex.app.data.FeaturesManager
import com.beltavex.app.data.LanguageManager
import com.beltavex.app.data.model.FeatureFlags
import com.beltavex.stub.Db
import com.beltavex.stub.StubServer
import org.junit.Rule
import org.junit.rules.RuleChain
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Starts the stand-in, reseeds it and launches MainActivity (splash, then OkexApp) for each test. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w411dp-h891dp")
abstract class AppTestBase {
    /** A seeded or registered email to be logged in as when the activity starts; null starts logged out. */
    open val user: String? = null
    /** Runs after the stand-in is reset and before the activity starts. */
    open fun beforeLaunch() {}

    val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule val chain: RuleChain = RuleChain.outerRule(object : TestWatcher() {
        override fun starting(d: Description) {
            StubServer.start(); StubServer.reset()
            // Process-wide singletons outlive a test in Robolectric's sandbox: fetch the flags again.
            FeaturesManager::class.java.getDeclaredField("loaded").apply { isAccessible = true }.setBoolean(FeaturesManager, false)
            FeaturesManager.flags.value = FeatureFlags()
            LanguageManager.currentLanguage.value = "zh-CN"
            user?.let { saveSession(it) }
            beforeLaunch()
        }
    }).around(rule)

    /** Writes the session a login leaves behind, before TokenManager.init reads it. */
    fun saveSession(email: String) {
        val u = Db.users.first { it.email == email }
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("cex_session", Context.MODE_PRIVATE).edit()
            .putString("token", StubServer.token(email)).putLong("user_id", u.id).putString("user_email", u.email)
            .putString("user_nickname", u.nickname).commit()
    }

    fun t(key: String) = LanguageManager.t(key)

    fun waitText(text: String, substring: Boolean = false, timeout: Long = 10_000) =
        rule.waitUntil(timeout) { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    fun waitGone(text: String, substring: Boolean = false, timeout: Long = 10_000) =
        rule.waitUntil(timeout) { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isEmpty() }

    fun node(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        waitText(text, substring); return rule.onAllNodesWithText(text, substring).onFirst()
    }

    fun click(text: String, substring: Boolean = false) { node(text, substring).performClick(); rule.waitForIdle() }
}
