package com.beltavex.app

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.beltavex.app.data.FeaturesManager
import com.beltavex.app.data.LanguageManager
import com.beltavex.app.data.model.FeatureFlags
import com.beltavex.stub.Db
import com.beltavex.stub.StubServer
import com.beltavex.stub.callsOnCallingThread
import org.junit.Rule
import org.junit.rules.RuleChain
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/** Starts the stand-in, reseeds it and launches MainActivity (splash, then OkexApp) for each test. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w411dp-h891dp")
abstract class AppTestBase {
    /** A seeded or registered email to be logged in as when the activity starts; null starts logged out. */
    open val user: String? = null
    /** Runs after the stand-in is reset and before the activity starts. */
    open fun beforeLaunch() {}

    /** The rule's effect context: empty runs the composition's coroutines at once; a test dispatcher queues them, as a
     *  device does. Read while this base is built, so an override is a getter. */
    open val effectContext: CoroutineContext get() = EmptyCoroutineContext

    @OptIn(ExperimentalTestApi::class) val rule = createAndroidComposeRule<MainActivity>(effectContext)

    @get:Rule val chain: RuleChain = RuleChain.outerRule(object : TestWatcher() {
        override fun starting(d: Description) {
            StubServer.start(); StubServer.reset(); callsOnCallingThread()
            // Process-wide singletons outlive a test in Robolectric's sandbox: fetch the flags again.
            FeaturesManager::class.java.getDeclaredField("loaded").apply { isAccessible = true }.setBoolean(FeaturesManager, false)
            FeaturesManager.flags.value = FeatureFlags()
            LanguageManager.currentLanguage.value = "zh-CN"
            user?.let { saveSession(it) }
            beforeLaunch()
        }
        // A socket of the closed page ends its close handshake on OkHttp's thread, and its last state write posts Compose's
        // snapshot apply to the main looper. Robolectric clears that looper between tests: the post would be lost, Compose's
        // process-wide UI dispatcher would wait on it for good, and the next test would never get idle. So let the app's
        // calls end and run what they posted first.
        override fun finished(d: Description) {
            val end = System.currentTimeMillis() + 10_000
            while (Thread.getAllStackTraces().keys.any { it.name.startsWith("OkHttp http") } && System.currentTimeMillis() < end) Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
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

    fun waitText(text: String, substring: Boolean = false, timeout: Long = 30_000) =
        rule.waitUntil(timeout) { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    fun waitGone(text: String, substring: Boolean = false, timeout: Long = 30_000) =
        rule.waitUntil(timeout) { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isEmpty() }

    fun node(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        waitText(text, substring); return rule.onAllNodesWithText(text, substring).onFirst()
    }

    /** Clicks once the node has stopped moving: pages shift while their loads arrive. */
    fun click(text: String, substring: Boolean = false) {
        waitText(text, substring)
        var last: Any? = null
        rule.waitUntil(30_000) {
            val b = rule.onAllNodesWithText(text, substring).onFirst().fetchSemanticsNode().boundsInRoot
            (b == last).also { last = b; if (!it) Thread.sleep(300) }
        }
        rule.onAllNodesWithText(text, substring).onFirst().performClick(); rule.waitForIdle()
    }

    /** Opens a sub page as a user does: its quick link on the home page, or the logo for "profile". */
    fun go(route: String) {
        if (route == "profile") { waitText(t("nav_home")); rule.onNodeWithContentDescription("OKX").performClick(); rule.waitForIdle() }
        else click(t(QUICK_LINKS.getValue(route)))
    }
}

/** Label keys of the home page's quick links, by route; [AppTestBase.go] clicks them. */
val QUICK_LINKS = mapOf("deposit" to "assetLog_deposit", "c2c" to "c2c_title", "earn" to "earn_title", "copytrade" to "copy_title",
    "strategy" to "strategy_title", "option" to "option_title", "stocks" to "explore_usStockTrading", "invite" to "invite_title",
    "promotions" to "profile_activityCenter", "agent" to "agent_title", "support" to "help_contactSupport", "articles" to "help_title")
