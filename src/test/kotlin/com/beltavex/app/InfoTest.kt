/*
 * Checks promotions, notifications, help articles and the support ticket form as the demo user.
 * Screens are compared with the seed-info.json data and with records collected by the stub
 * server's routes. Expected titles, descriptions and contents come from that seed rather than from
 * literals, so edits to the seed keep these tests in step.
 */
package com.beltavex.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.beltavex.app.data.api.ApiClient
import com.beltavex.stub.InfoRoutes
import com.beltavex.stub.NotificationRoutes
import com.beltavex.stub.Seed
import com.beltavex.stub.arr
import com.beltavex.stub.str
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Promotions, notifications, articles, support ticket, as the demo user. */
class InfoTest : AppTestBase() {
    override val user = "demo@beltavex.test"
    /**
     * Parsed once per test instance, on first use.
     */
    private val seed by lazy { Seed.file("seed-info.json") }
    /**
     * Scrolls the node into view first, since rows may lie below the fold, then waits for the UI
     * to settle.
     */
    private fun tap(text: String) { node(text).performScrollTo().performClick(); rule.waitForIdle() }
    /**
     * Replaces rather than appends the text of the i-th editable field. In the ticket form, index
     * 0 is the subject and 1 the content.
     */
    private fun type(i: Int, s: String) = rule.onAllNodes(hasSetTextAction())[i].performScrollTo().performTextReplacement(s)

    @Test fun activePromotionsListAndOneOpens() {
        go("promotions")
        // A promotion with end_days above 0 is active; 0 or less counts as ended.
        val (active, ended) = seed.arr("promotions").partition { it.get("end_days").asInt > 0 }
        active.forEach { waitText(it.str("title")) }
        // The default tab lists active promotions only, so the first ended title must be absent.
        assertTrue(rule.onAllNodesWithText(ended[0].str("title")).fetchSemanticsNodes().isEmpty())
        click(t("promotions_ended")); waitText(ended[0].str("title")); waitGone(active[0].str("title"))
        click(t("promotions_active"))
        // The promotion linking to "invite" is the one whose details button opens the invite page.
        val p = active.first { it.str("link_url") == "invite" }
        click(p.str("title")); waitText(p.str("description")); waitText("${t("promotions_status")}: ${t("promotions_active")}")
        click(t("explore_viewDetails")); waitText(t("invite_title"))
    }

    @Test fun transferMakesNotificationUnreadThenRead() {
        waitText(t("nav_home"))
        // Calls the API directly as the logged-in user, so the server creates a transfer
        // notification without going through the transfer screen.
        runBlocking { ApiClient.cexApi.transfer(mapOf("from" to "spot", "to" to "earn", "coin" to "USDT", "amount" to "25")) }
        go("profile"); tap(t("settings_notifications"))
        waitText("${t("notif_unread")} 1"); waitText("Transfer completed"); waitText(t("notif_unread"))
        // Opening the notification marks it read: the count drops to 0 and the unread label
        // disappears.
        click("Transfer completed")
        waitText("${t("notif_unread")} 0"); waitGone(t("notif_unread"))
        assertTrue(NotificationRoutes.notes.single().is_read)
    }

    @Test fun articlesListAndOneOpens() {
        go("articles")
        val a = seed.arr("articles"); a.forEach { waitText(it.str("title")) }
        // The guide filter hides the first seeded article.
        click(t("help_guide")); waitGone(a[0].str("title"))
        // Needs at least three seeded articles; the third opens its detail page.
        click(a[2].str("title")); waitText(t("help_articleDetail")); waitText(a[2].str("content"))
    }

    @Test fun ticketSubmitsAndEmptyContentShowsMessage() {
        go("support")
        waitText(seed.arr("articles")[0].str("title"))
        type(0, "Deposit missing")
        // A subject alone is not enough: the form asks for a description and sends nothing.
        tap(t("help_submitTicket"))
        waitText(t("support_enterDesc"))
        assertTrue(InfoRoutes.tickets.isEmpty())
        type(1, "My USDT deposit has not arrived.")
        tap(t("help_submitTicket")); waitText(t("support_ticketSubmitted"))
        val tk = InfoRoutes.tickets.single()
        // The contact is filled from the logged-in user's email, and the ticket is stored under
        // uid 1.
        assertEquals(listOf("Deposit missing", "My USDT deposit has not arrived.", "demo@beltavex.test", 1L), listOf(tk.subject, tk.content, tk.contact, tk.uid))
    }
}
