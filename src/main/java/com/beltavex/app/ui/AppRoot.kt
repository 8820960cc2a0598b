/*
 * Builds the app's root navigation shell in Jetpack Compose. OkexApp keeps all navigation state in
 * remembered Compose state: the tab, the sub-page, the trade symbol and mode, a chat order id, the
 * search flag, the toast text and a login counter. One handleNavigate lambda turns route strings
 * into changes of that state and is handed to the pages. Each recomposition first checks the
 * search overlay, then the full-screen sub-page keyed by subPage, and each of these returns early.
 * Only when neither applies does it draw the Scaffold with BottomNav, the page for the current tab
 * and any ToastMessage on top.
 */
package com.beltavex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.beltavex.app.data.LanguageManager
import kotlinx.coroutines.delay

/**
 * Draws the five-item bottom bar and reports the tapped item's route key through onTab; the caller
 * decides what the tap changes.
 */
@Composable
fun BottomNav(cur: String, onTab: (String) -> Unit) {
    NavigationBar(containerColor = C_BG, tonalElevation = 0.dp) {
        // Each pair is a route key and its localized label, and the list order is the
        // left-to-right order of the bar.
        listOf("home" to LanguageManager.t("nav_home"), "explore" to LanguageManager.t("explore_title"), "trade" to LanguageManager.t("assetLog_trade"), "orbit" to LanguageManager.t("nav_orbit"), "assets" to LanguageManager.t("assets_title")).forEach { (k, v) ->
            val s = cur == k
            // The trade item is always green. Home and assets turn green when selected, and other
            // selected items use C_TXT. For example, an unselected explore gets C_TXT3, while an
            // unselected trade is still green.
            val c = when { k == "trade" -> C_GREEN; s && (k == "home" || k == "assets") -> C_GREEN; s -> C_TXT; else -> C_TXT3 }
            NavigationBarItem(
                selected = s, onClick = { onTab(k) },
                icon = { BottomNavIcon(k, s, v) },
                label = { BottomNavLabel(s, v, c) },
                colors = NavigationBarItemDefaults.colors(indicatorColor = Color.Transparent),
            )
        }
    }
}

@Composable
fun ToastMessage(message: String, onDismiss: () -> Unit) {
    // Keyed on the message text, so a different message restarts the 1.5 second timer; when it
    // ends, onDismiss lets the caller clear the message.
    LaunchedEffect(message) {
        delay(1500)
        onDismiss()
    }
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // A semi-transparent black card, centred over the whole screen.
        Card(modifier = Modifier.padding(20.dp), shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = Color(0xCC000000))) {
            Text(message, color = Color.White, fontSize = 14.sp, modifier = Modifier.padding(horizontal = 24.dp, vertical = 16.dp))
        }
    }
}

/**
 * Owns all navigation state for the app; pages never change it directly but go through
 * handleNavigate, showToast or their own onBack lambdas.
 */
@Composable
fun OkexApp() {
    var tab by remember { mutableStateOf("home") }
    var subPage by remember { mutableStateOf("") }
    // Starts as BTCUSDT and changes only through a "trade:" route that is not in the skip set.
    var tradeSymbol by remember { mutableStateOf("BTCUSDT") }
    // Set only by "c2c_chat:" routes; it is 0 when the suffix is missing or not an integer.
    var c2cChatOrderId by remember { mutableIntStateOf(0) }
    // Passed to TradePage as initialMode. Convert routes set it to 0, futures routes to 2 and
    // tradeOption to 3. It starts at 1 and goes back to 1 when the bottom bar switches into trade
    // from another tab.
    var tradeMode by remember { mutableIntStateOf(1) }
    var showSearch by remember { mutableStateOf(false) }
    var toastMessage by remember { mutableStateOf<String?>(null) }
    // Bumped on each login success, then passed to AssetsPage so that page receives a changed
    // value after a login.
    var loginVersion by remember { mutableIntStateOf(0) }

    // Remembered without keys, so the same lambda is created once; it still sees current values
    // because it writes through the delegated state properties. A route that matches no branch
    // does nothing.
    val handleNavigate = remember { { route: String ->
        when {
            route == "search" -> showSearch = true
            route == "login" -> subPage = "login"
            route == "trade" -> {
                subPage = ""; tab = "trade"
            }

            // The symbol is upper-cased and then checked against the skip set with its dashes
            // removed. For example, "trade:stock-usdt" becomes "STOCK-USDT" and then "STOCKUSDT",
            // which is in the set, so neither the symbol nor the tab changes. "trade:eth-usdt"
            // sets the symbol to "ETH-USDT" and opens trade. Unlike the plain "trade" route,
            // subPage is not cleared here.
            route.startsWith("trade:") -> {
                val sym = route.removePrefix("trade:").uppercase()
                val skipSymbols = setOf("USD", "USDTUSD", "EARN", "EARNUSDT", "STOCK", "STOCKUSDT", "USDUSDT", "EARN-USDT", "STOCK-USDT", "USD-USDT")
                if (!skipSymbols.contains(sym.replace("-", ""))) { tradeSymbol = sym; tab = "trade" }
            }

            route == "tradeConvert" -> {
                tradeMode = 0; subPage = ""; tab = "trade"
            }

            route == "tradeFutures" -> {
                tradeMode = 2; subPage = ""; tab = "trade"
            }

            route == "tradeOption" -> {
                tradeMode = 3; subPage = ""; tab = "trade"
            }

            route == "convert" -> {
                tradeMode = 0; subPage = ""; tab = "trade"
            }

            route == "futures" -> {
                tradeMode = 2; subPage = ""; tab = "trade"
            }

            // Both buy and sell open the same c2c page; the direction is not passed on.
            route == "buy" || route == "sell" -> subPage = "c2c"
            route == "invite" -> subPage = "invite"
            route == "c2c" -> subPage = "c2c"
            route.startsWith("c2c_chat:") -> {
                // For example, "c2c_chat:42" gives 42, while "c2c_chat:abc" gives 0.
                c2cChatOrderId = route.removePrefix("c2c_chat:").toIntOrNull() ?: 0
                subPage = "c2c_chat"
            }

            route == "deposit" -> subPage = "deposit"
            route == "withdraw" -> subPage = "withdraw"
            route == "earn" -> subPage = "earn"
            route == "stocks" -> subPage = "stocks"
            route == "web3" -> subPage = "web3"
            route == "option" -> subPage = "option"
            route == "copytrade" -> subPage = "copytrade"
            route == "strategy" -> subPage = "strategy"
            route == "notifications" -> subPage = "notifications"
            route == "promotions" -> subPage = "promotions"
            route == "agent" -> subPage = "agent"
            route == "support" -> subPage = "support"
            route == "articles" -> subPage = "articles"
            route == "profile" -> subPage = "profile"
            route == "kyc" -> subPage = "kyc"
            route == "accountSettings" -> subPage = "accountSettings"
            route == "chat" -> subPage = "chat"
            route == "transfer" -> subPage = "transfer"
            route == "assets" -> { subPage = ""; tab = "assets" }
            // These routes change no page; they only show a localized toast.
            route == "cards" -> toastMessage = LanguageManager.t("app.cardComingSoon")
            route == "boost" -> toastMessage = LanguageManager.t("app.acceleratorComingSoon")
            route == "structured" -> toastMessage = LanguageManager.t("app.structuredComingSoon")
            route == "more_markets" -> toastMessage = LanguageManager.t("app.moreMarketsComingSoon")
        }
    } }
    // Shared toast setter, so any page can show a message on the root overlay.
    val showToast = remember { { msg: String -> toastMessage = msg } }

    // The search overlay takes priority over every other screen. Returning here skips the rest of
    // the layout, but tab and subPage keep their values for when the overlay is dismissed.
    if (showSearch) {
        SearchOverlay(
            onDismiss = remember { { showSearch = false } },
            onNavigate = remember { { route: String -> handleNavigate(route) } },
        )
        return
    }

    // Each matched branch draws a full-screen page and returns, so the bottom bar and the toast
    // overlay are not composed while a sub-page is open. An unmatched value, including "", falls
    // through to the tab layout.
    when (subPage) {
        "login" -> {
            LoginPage(
                onBack = remember { { subPage = "" } },
                onLoginSuccess = remember {
                    {
                        subPage = ""
                        // Increments the counter so AssetsPage, which is the tab opened next,
                        // receives a new loginVersion.
                        loginVersion++
                        tab = "assets"
                        showToast(LanguageManager.t("backend_auth_loginSuccess"))
                    }
                })
            return
        }

        "deposit" -> {
            DepositPage(
                onBack = remember { { subPage = "" } },
                showToast = showToast,
                onNavigate = handleNavigate
            )
            return
        }

        "withdraw" -> {
            WithdrawPage(
                onBack = remember { { subPage = "" } },
                showToast = showToast,
                onNavigate = handleNavigate
            )
            return
        }

        "transfer" -> {
            // Unlike most sub-pages, back here also switches to the assets tab, since transfer is
            // opened from AssetsPage.
            TransferPage(
                onBack = remember {
                    { subPage = ""; tab = "assets" }
                }, showToast = showToast
            )
            return
        }

        "c2c" -> {
            // Login from inside c2c only bumps loginVersion and stays on the c2c page.
            C2CContainer(
                onBack = remember { { subPage = "" } },
                showToast = showToast,
                onNavigate = handleNavigate,
                onLoginSuccess = remember { { loginVersion++ } })
            return
        }

        "c2c_chat" -> {
            C2CChatLoader(
                orderId = c2cChatOrderId,
                onBack = remember { { subPage = "" } },
                showToast = showToast,
                onLoginSuccess = remember { { loginVersion++ } })
            return
        }

        "option" -> {
            OptionPage(
                onBack = remember { { subPage = "" } },
                showToast = showToast
            )
            return
        }

        "stocks" -> {
            StockTabContainer(
                onBack = remember { { subPage = "" } },
                showToast = showToast
            )
            return
        }

        "earn" -> {
            EarnPage(
                onBack = remember { { subPage = "" } },
                showToast = showToast
            )
            return
        }

        "web3" -> {
            Web3Page(
                onBack = remember { { subPage = "" } },
                showToast = showToast
            )
            return
        }

        "copytrade" -> {
            CopyTradePage(
                onBack = remember { { subPage = "" } },
                showToast = showToast
            )
            return
        }

        "agent" -> {
            AgentPage(
                onBack = remember { { subPage = "" } },
                showToast = showToast
            )
            return
        }

        "strategy" -> {
            StrategyPage(
                onBack = remember { { subPage = "" } },
                showToast = showToast
            )
            return
        }

        "promotions" -> {
            // This onNavigate writes the route straight into subPage instead of calling
            // handleNavigate, so only a sub-page key opens something. Any other string falls
            // through to the tab layout.
            PromotionsPage(
                onBack = remember { { subPage = "" } },
                onNavigate = remember { { route: String -> subPage = route } },
                showToast = showToast,
            )
            return
        }

        "invite" -> {
            InviteFriendsPage(
                onBack = remember { { subPage = "" } },
                showToast = showToast,
            )
            return
        }

        "notifications" -> {
            NotificationsPage(
                onBack = remember { { subPage = "" } },
                showToast = showToast,
            )
            return
        }

        "support" -> {
            SupportPage(
                onBack = remember { { subPage = "" } },
                showToast = showToast,
            )
            return
        }

        "chat" -> {
            ChatPage(
                onBack = remember { { subPage = "" } },
                showToast = showToast,
            )
            return
        }

        "articles" -> {
            ArticlesPage(
                onBack = remember { { subPage = "" } },
                showToast = showToast,
            )
            return
        }

        "accountSettings" -> {
            // Back returns to the profile page rather than the tab layout.
            AccountSettingsPage(
                onBack = remember { { subPage = "profile" } },
                showToast = showToast,
            )
            return
        }

        "profile" -> {
            ProfilePage(
                onBack = remember { { subPage = "" } },
                onNavigate = handleNavigate,
                showToast = showToast,
            )
            return
        }

        "kyc" -> {
            KYCPage(
                onBack = remember { { subPage = "" } },
                showToast = showToast,
            )
            return
        }
    }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Tapping trade while already on trade keeps the current tradeMode. Entering trade from
        // another tab resets the mode to 1 before switching.
        Scaffold(bottomBar = { BottomNav(tab, remember { { v: String -> if (v == "trade" && tab != "trade") tradeMode = 1; tab = v } }) }) { pad ->
            Box(
                modifier = Modifier
                    .padding(pad)
                    .fillMaxSize()
                    .background(C_BG), contentAlignment = Alignment.TopStart
            ) {
                // The current tab picks the page; each receives handleNavigate, so a tab can open
                // sub-pages or switch tabs.
                when (tab) {
                    "home" -> HomePage(onNavigate = handleNavigate)
                    "explore" -> ExplorePage(onNavigate = handleNavigate)
                    "trade" -> TradePage(
                        symbol = tradeSymbol,
                        initialMode = tradeMode,
                        showToast = showToast,
                        onNavigate = handleNavigate
                    )

                    "orbit" -> OrbitPage(showToast = showToast, onNavigate = handleNavigate)
                    "assets" -> AssetsPage(
                        loginVersion = loginVersion,
                        onTransfer = remember { { subPage = "transfer" } },
                        onNavigate = handleNavigate
                    )
                }
            }
        }
        // Composed after the Scaffold inside the Box, so the toast draws above the tab content;
        // when its timer ends, toastMessage is cleared.
        toastMessage?.let { msg -> ToastMessage(msg) { toastMessage = null } }
    }
}
