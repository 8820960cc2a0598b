/*
 * Tests the Orbit social tab as the demo user: posting, feed order, likes, comments, my posts and
 * notifications. Post state is checked in OrbitRoutes and notifications in NotificationRoutes.
 * Order on screen is judged by each node's top edge in the root, so a smaller value means higher.
 * A second class opens a post while logged out.
 */
package com.beltavex.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.beltavex.stub.NotificationRoutes
import com.beltavex.stub.OrbitRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The Orbit tab — post, feed, my posts, like, comment. */
class OrbitTest : AppTestBase() {
    override val user: String? = "demo@beltavex.test"

    /**
     * A seeded author's name marks the feed as loaded.
     */
    private fun openOrbit() { click(t("nav_orbit")); waitText("MoonWalker") }
    /**
     * Clicks an icon by its content description, then waits for the UI to settle.
     */
    private fun desc(d: String) { rule.onNodeWithContentDescription(d).performClick(); rule.waitForIdle() }

    @Test fun postTopsFeedAndMyPostsThenLikeAndComment() {
        openOrbit()
        desc(t("orbit_post"))
        rule.onNode(hasSetTextAction()).performTextInput("To the moon from the test")
        click(t("orbit_post"))
        waitText(t("orbit_postSuccess"))
        // Returns the top edge of the node matched by s, so the new post must sit above the seeded
        // "BTC holding".
        val top = { s: String -> node(s, true).fetchSemanticsNode().boundsInRoot.top }
        assertTrue(top("To the moon") < top("BTC holding"))
        // The new post is the last one the server stores.
        assertEquals("To the moon from the test", OrbitRoutes.posts.last().content)
        // like: its count goes 0 -> 1, on the page and in the stand-in
        click("${t("orbit_like")} 0", true)
        waitText("${t("orbit_like")} 1", true)
        assertEquals(1, OrbitRoutes.posts.last().likes)
        // a second tap takes the like back: 1 -> 0
        click("${t("orbit_like")} 1", true)
        waitText("${t("orbit_like")} 0", true)
        assertEquals(0, OrbitRoutes.posts.last().likes)
        // open it and comment
        click("To the moon", true)
        waitText(t("orbit_noComments"))
        rule.onNode(hasSetTextAction()).performTextInput("First!")
        desc(t("orbit_comment"))
        // The empty-state text disappears once the comment shows.
        waitGone(t("orbit_noComments")); waitText("First!")
        assertEquals(1, OrbitRoutes.posts.last().comments.size)
        desc(t("common_back"))
        // my posts: the new one above the seeded one
        click(t("orbit_me"))
        // The other author's posts leave the list once My Posts is open.
        waitGone("MoonWalker")
        assertTrue(top("To the moon") < top("Hello Orbit"))
    }

    @Test fun emptyPostShowsItsMessage() {
        openOrbit()
        desc(t("orbit_post"))
        click(t("orbit_post"))
        waitText(t("orbit_enterContentOrImage"))
        // The server still holds only its three seeded posts.
        assertEquals(3, OrbitRoutes.posts.size)
    }

    @Test fun notificationsListAndMarkRead() {
        // as the stand-in's own event (another user's comment on Demo's post) makes it
        NotificationRoutes.add(1, "orbit", "New comment", "TwoFA commented: nice")
        openOrbit()
        desc(t("orbit_notifications"))
        waitText("TwoFA commented: nice")
        click(t("orbit_notif_markRead"))
        waitGone(t("orbit_notif_markRead"))
        // Marking all read leaves no unread note on the server.
        assertTrue(NotificationRoutes.notes.all { it.is_read })
    }
}

/**
 * No user is set, so the app runs logged out. Opening a post shows the login prompt, and the feed
 * stays in place.
 */
class OrbitLoggedOutTest : AppTestBase() {
    @Test fun openingAPostAsksToLogIn() {
        click(t("nav_orbit"))
        click("BTC holding", true)
        waitText(t("c2c_loginRequired"))
        waitText("MoonWalker")
    }
}
