/*
 * Checks that the splash screen gives way to the bottom navigation. Also checks that a maintenance
 * flag set before launch shows the maintenance screen instead of the app.
 */
package com.beltavex.app

import androidx.compose.ui.test.onAllNodesWithContentDescription
import com.beltavex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Test

/** Splash, then the bottom navigation in the server's default language. */
class StartupTest : AppTestBase() {
    @Test fun splashThenBottomNav() {
        // Stopping the clock holds the splash on screen long enough to see it.
        rule.mainClock.autoAdvance = false
        rule.waitForIdle()
        assertEquals(1, rule.onAllNodesWithContentDescription("Splash").fetchSemanticsNodes().size)
        rule.mainClock.autoAdvance = true
        listOf("nav_home", "explore_title", "assetLog_trade", "nav_orbit", "assets_title").forEach { waitText(t(it)) }
        // With no language override, the labels resolve to Chinese.
        assertEquals("首页", t("nav_home"))
    }
}

class MaintenanceTest : AppTestBase() {
    /**
     * The flag is set before launch, so the first screen already reflects it.
     */
    override fun beforeLaunch() { StubServer.setFlag("maintenance_mode", true) }

    @Test fun maintenanceScreenInsteadOfApp() {
        waitText(t("app_maintenanceTitle"))
        waitText(t("app_maintenanceDesc"))
        waitGone(t("nav_orbit"))
    }
}
