// README start (not a test of the app): starts the exchange backend stand-in, then MainActivity under Robolectric (the host),
// waits past the splash, prints the texts on the screen and, where Robolectric's native graphics loads (x86_64), writes a PNG.
package com.beltavex.stub

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import com.beltavex.app.MainActivity
import com.beltavex.app.data.LanguageManager
import com.beltavex.app.data.api.ApiClient
import com.google.common.util.concurrent.MoreExecutors
import okhttp3.Dispatcher
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** Native graphics only where its libraries exist (linux x86_64); elsewhere the texts alone are shown. */
class StartRunner(k: Class<*>) : RobolectricTestRunner(native(k)) {
    companion object {
        val NATIVE = System.getProperty("os.arch") in setOf("amd64", "x86_64")
        fun native(k: Class<*>): Class<*> { if (NATIVE) System.setProperty("robolectric.graphicsMode", "NATIVE"); return k }
    }
}

/**
 * Compose's test rule resumes the pages' coroutines on whatever thread ends their call (an unconfined dispatcher), and a page
 * recomposed on an OkHttp thread touches views off the main thread. So the app's backend calls run on the thread that makes
 * them: the main thread for the pages.
 */
fun callsOnCallingThread() = Dispatcher::class.java.getDeclaredField("executorServiceOrNull").apply { isAccessible = true }
    .set(ApiClient.client.dispatcher, MoreExecutors.newDirectExecutorService())

@RunWith(StartRunner::class)
@Config(sdk = [35], qualifiers = "w411dp-h891dp")
class StartApp {
    val rule = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(object : TestWatcher() {
        override fun starting(d: Description) { StubServer.start(); callsOnCallingThread() }
    }).around(rule)

    @Test fun start() {
        rule.waitUntil(15_000) { rule.onAllNodesWithText(LanguageManager.t("nav_home")).fetchSemanticsNodes().isNotEmpty() }
        // let the home page's first loads (tickers, announcements) arrive
        val end = System.currentTimeMillis() + (System.getProperty("start.waitMs")?.toLongOrNull() ?: 3000)
        while (System.currentTimeMillis() < end) { Thread.sleep(200); rule.waitForIdle() }
        val texts = mutableListOf<String>()
        fun walk(n: SemanticsNode) {
            n.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            n.config.getOrNull(SemanticsProperties.EditableText)?.let { texts += it.text }
            n.children.forEach(::walk)
        }
        walk(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        println("===== screen texts =====\n" + texts.filter { it.isNotBlank() }.joinToString("\n") + "\n========================")
        if (StartRunner.NATIVE) {
            val v = rule.activity.window.decorView
            val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
            rule.runOnUiThread { v.draw(Canvas(bmp)) }
            val f = File(System.getProperty("start.png") ?: "target/screen.png").absoluteFile
            f.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screen written to $f")
        } else println("no PNG: Robolectric's native graphics has no libraries for ${System.getProperty("os.arch")}")
    }
}
