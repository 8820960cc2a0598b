/*
 * Tests the market search overlay and the explore tab, mostly while logged out, reading the
 * expected pairs straight from the stub's Db tickers. Each class launches the app fresh, so
 * ExploreRetryTest can empty the ticker list before launch and ExploreFavoritesTest can log in as
 * demo to get a favourites list.
 */
package com.beltavex.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.beltavex.stub.Db
import com.beltavex.stub.Ticker
import org.junit.Test

/** Search overlay and explore tab, logged out. */
class ExploreTest : AppTestBase() {
    /**
     * Replaces rather than appends, so each query stands on its own; expects a single text field.
     */
    private fun type(s: String) = rule.onNode(hasSetTextAction()).performTextReplacement(s)

    @Test fun searchNarrowsAndOpensTrade() {
        click(t("explore_title")); click(t("home_searchPlaceholder"))
        waitText("ETH/USDT")
        rule.onNode(hasSetTextAction()).performTextInput("sol")
        waitGone("ETH/USDT"); click("SOL/USDT")
        waitGone(t("home_searchHintData"))
        // The trade tab shown as selected proves the pick opened trading.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(t("assetLog_trade")) and isSelected()).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun searchByNameAndNoMatch() {
        click(t("explore_title")); click(t("home_searchPlaceholder"))
        // A name search: "bitcoin" must bring up BTC/USDT and hide the other pairs.
        waitText("ETH/USDT"); type("bitcoin")
        waitGone("ETH/USDT"); waitText("BTC/USDT")
        type("zzz"); waitText(t("common_noData"))
        click(t("common_back")); waitText(t("explore_options"))
    }

    @Test fun exploreListsTickersAndEntryOpensPage() {
        click(t("explore_title"))
        Db.tickers.take(4).forEach { waitText("${it.base}/${it.quote}") }
        click(t("explore_options"))
        waitText(t("option_title")); waitGone(t("explore_options"))
    }

    @Test fun favoritesAskLogin() {
        click(t("explore_title")); click(t("home_favorites"))
        // Logged out, the favourites tab shows no pairs and offers a login, whose button leaves
        // the explore page.
        waitGone("BTC/USDT"); click(t("explore_loginAddFavorites"))
        waitGone(t("explore_options"))
    }
}

class ExploreRetryTest : AppTestBase() {
    private val saved = mutableListOf<Ticker>()
    /**
     * The tickers are emptied before launch so the first load fails; saved keeps them for the
     * retry.
     */
    override fun beforeLaunch() { saved += Db.tickers; Db.tickers.clear() }

    @Test fun emptyMarketOffersRetry() {
        click(t("explore_title")); waitText(t("common_loadFailedTapRetry"))
        Db.tickers += saved; click(t("common_loadFailedTapRetry"))
        waitText("BTC/USDT")
    }
}

class ExploreFavoritesTest : AppTestBase() {
    override val user = "demo@beltavex.test"

    @Test fun favoritesTabListsOnlyFavorites() {
        click(t("explore_title")); waitText("SOL/USDT"); click(t("home_favorites"))
        // Demo's favourites include BTC and ETH but not SOL.
        waitGone("SOL/USDT"); waitText("BTC/USDT"); waitText("ETH/USDT")
    }
}
