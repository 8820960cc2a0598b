/*
 * Holds many of the app's secondary pages (earn, wallet, social, account and trading screens) plus
 * small composable pieces they share for headers, cards, chips, notes and records. Each page keeps
 * its own remembered state and fills it in LaunchedEffect blocks that call ApiClient.cexApi. Loads
 * mostly accept an answer only when code is 0 and data is non-null; caught exceptions are logged,
 * and some also set a message. Pages that change data bump a counter (reload, version or ver) that
 * keys their load effect, so a successful change fetches again. An opened detail, article or chat
 * is shown by returning early from the page while a state holds it.
 */
package com.beltavex.app.ui

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.beltavex.app.data.LanguageManager
import com.beltavex.app.data.api.ApiClient
import com.beltavex.app.data.api.MarkReadRequest
import com.beltavex.app.data.api.TokenManager
import com.beltavex.app.data.model.AccountBalance
import com.beltavex.app.data.model.AgentCommission
import com.beltavex.app.data.model.AgentInfo
import com.beltavex.app.data.model.AgentInvitee
import com.beltavex.app.data.model.ApiResponse
import com.beltavex.app.data.model.DepositAddress
import com.beltavex.app.data.model.DepositLog
import com.beltavex.app.data.model.EarnHistoryItem
import com.beltavex.app.data.model.EarnPosition
import com.beltavex.app.data.model.EarnProduct
import com.beltavex.app.data.model.EarnProductDetail
import com.beltavex.app.data.model.EarnSubscribeReq
import com.beltavex.app.data.model.EarnSummary
import com.beltavex.app.data.model.FollowInfo
import com.beltavex.app.data.model.InviteStats
import com.beltavex.app.data.model.Invitee
import com.beltavex.app.data.model.KYCData
import com.beltavex.app.data.model.LeaderboardEntry
import com.beltavex.app.data.model.Notification
import com.beltavex.app.data.model.OptionStatsData
import com.beltavex.app.data.model.PositionItem
import com.beltavex.app.data.model.Promotion
import com.beltavex.app.data.model.PromotionItem
import com.beltavex.app.data.model.Strategy
import com.beltavex.app.data.model.StrategySubscription
import com.beltavex.app.data.model.TraderInfo
import com.beltavex.app.data.model.UserInfo
import com.beltavex.app.data.model.WithdrawLog
import com.beltavex.app.data.repository.MarketRepository
import com.google.gson.Gson
import kotlinx.coroutines.launch

// A list row: title and sub line on the left, value and its note on the right.
@Composable
fun agentRow(title: String, sub: String, value: String, note: String = "", noteColor: Color = C_TXT3) =
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The left column takes all the width the value column leaves, so a long title wraps
        // instead of pushing the value off the row.
        Column(Modifier.weight(1f)) {
            Text(title, color = C_TXT, fontSize = 14.sp, fontWeight = FontWeight.Medium)
            // An empty sub draws nothing, so callers pass "" to get a one-line title.
            if (sub.isNotEmpty()) Text(sub, color = C_TXT3, fontSize = 11.sp)
        }
        Column(horizontalAlignment = Alignment.End) {
            Text(value, color = C_TXT, fontSize = 14.sp)
            // noteColor only shows when a note is given; an empty note leaves the value alone on
            // the right.
            if (note.isNotEmpty()) Text(note, color = noteColor, fontSize = 11.sp)
        }
    }

/**
 * Loads agent data only for a logged-in user. The withdraw form and both lists appear only when
 * the server reports isAgent as 1.
 */
@Composable
fun AgentPage(onBack: () -> Unit, showToast: (String) -> Unit) {
    var info by remember { mutableStateOf<AgentInfo?>(null) }
    var invitees by remember { mutableStateOf<List<AgentInvitee>>(emptyList()) }
    var comms by remember { mutableStateOf<List<AgentCommission>>(emptyList()) }
    var amount by remember { mutableStateOf("") }
    // the withdraw result, shown under its button (true: success)
    var msg by remember { mutableStateOf<Pair<String, Boolean>?>(null) }
    // True while a withdraw request runs. It disables the withdraw button, so a second tap cannot
    // send another request in the meantime.
    var busy by remember { mutableStateOf(false) }
    // Key of the load effect. It is incremented after a successful withdraw, so info, balance and
    // lists are fetched again.
    var reload by remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()
    val loggedIn = TokenManager.isLoggedIn()

    LaunchedEffect(reload) {
        // Logged out, nothing is fetched and info stays null. The layout checks loggedIn first, so
        // the loading note is not shown in that case.
        if (!loggedIn) return@LaunchedEffect
        try {
            val resp = ApiClient.cexApi.getAgentInfo()
            if (resp.code == 0 && resp.data != null) info = resp.data
            // Reads info after the assignment above. When getAgentInfo fails on a reload, the info
            // loaded earlier still decides whether the lists are fetched.
            if (info?.isAgent == 1) {
                val inv = ApiClient.cexApi.getAgentInvitees()
                // Each list is replaced only on its own success. A failing invitees answer leaves
                // the old list and still lets the commissions call run, unless it throws.
                if (inv.code == 0 && inv.data != null) invitees = inv.data
                val c = ApiClient.cexApi.getAgentCommissions()
                if (c.code == 0 && c.data != null) comms = c.data
            }
        } catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e) }
    }

    Column(Modifier.fillMaxSize().background(C_BG).verticalScroll(rememberScrollState())) {
        walletHeader(LanguageManager.t("agent_title"), onBack)
        // Copied into a local so the when below can smart-cast it to non-null.
        val a = info
        // Order decides the message: logged out first, then loading, then not an agent. Only an
        // agent reaches the full layout.
        when {
            !loggedIn -> investNote(LanguageManager.t("common_loginToView"), v = 8.dp)
            a == null -> investNote(LanguageManager.t("common_loading"), v = 8.dp)
            a.isAgent != 1 -> investNote(LanguageManager.t("agent_noAgentInfo"), v = 8.dp)
            else -> {
                investTitle(LanguageManager.t("agent_overview"))
                investCard(gap = 8.dp) {
                    Row { investStat(this, LanguageManager.t("agent_level"), "${a.agentLevel}", size = 15.sp); investStat(this, LanguageManager.t("invite_myCode"), a.inviteCode, size = 15.sp) }
                    Row { investStat(this, LanguageManager.t("invite_count"), "${a.inviteeCount}", size = 15.sp); investStat(this, LanguageManager.t("agent_totalCommission"), "${a.totalCommission} USDT", size = 15.sp) }
                    Text(LanguageManager.t("agent_withdrawableBalance"), color = C_TXT3, fontSize = 11.sp)
                    Text("${a.agentBalance} USDT", color = C_TXT, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                }
                investTitle(LanguageManager.t("agent_withdrawCommission"))
                investCard(gap = 8.dp) {
                    // Each edit clears msg, so an old result is not shown next to a new amount.
                    OutlinedTextField(amount, { amount = it; msg = null }, Modifier.fillMaxWidth(), singleLine = true, label = { Text(LanguageManager.t("assets_logAmount"), color = C_TXT3) },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
                    // Validation runs synchronously in the tap handler, and busy is set before the
                    // coroutine starts.
                    investButton(LanguageManager.t("agent_withdraw"), !busy) {
                        val v = amount.toDoubleOrNull()
                        // Unparsable, zero or negative input such as "abc" or "0" stops here with
                        // a red message. "12.5" passes on as the Double 12.5.
                        if (v == null || v <= 0) { msg = LanguageManager.t("agent_enterAmount") to false; return@investButton }
                        busy = true
                        scope.launch {
                            try {
                                // The amount is sent as a number in a one-entry map.
                                val resp = ApiClient.cexApi.agentWithdraw(mapOf("amount" to v))
                                // On success the message shows green, the field empties and
                                // reload++ fetches the balance again. On failure the server's
                                // message is used, or the generic failure text when it is empty.
                                if (resp.code == 0) { msg = LanguageManager.t("agent_withdrawSubmitted") to true; showToast(LanguageManager.t("agent_withdrawSubmitted")); amount = ""; reload++ }
                                else resp.message.ifEmpty { LanguageManager.t("agent_withdrawFailed") }.let { msg = it to false; showToast(it) }
                            } catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e); msg = LanguageManager.t("agent_withdrawFailed") to false }
                            // Reached after the success, failure and caught-exception paths, which
                            // re-enables the button.
                            busy = false
                        }
                    }
                    // The result under the button: green for success, red for any failure.
                    msg?.let { (m, ok) -> Text(m, color = if (ok) C_GREEN else C_RED, fontSize = 13.sp) }
                }
                investTitle(LanguageManager.t("invite_invited"))
                // An empty list shows a note; otherwise each invitee is a row with its email and
                // the join time shortened by infoDate.
                if (invitees.isEmpty()) investNote(LanguageManager.t("agent_noInvitees"), v = 8.dp)
                else investCard(gap = 8.dp) { invitees.forEach { agentRow(it.email, "", infoDate(it.createdAt)) } }
                investTitle(LanguageManager.t("agent_commissionLog"))
                // Commission rows show the remark, the date, and the amount with a plus sign in
                // green.
                if (comms.isEmpty()) investNote(LanguageManager.t("agent_noCommissionLog"), v = 8.dp)
                else investCard(gap = 8.dp) { comms.forEach { agentRow(it.remark, infoDate(it.createdAt), "+${it.amount} USDT", "", C_GREEN) } }
            }
        }
    }
}

/**
 * Config and leaderboard are fetched for everyone; the user's code, stats and invite list only
 * when logged in.
 */
@Composable
fun InviteFriendsPage(onBack: () -> Unit, showToast: (String) -> Unit) {
    // Used by the copy button to put the invite link on the system clipboard.
    val clip = LocalClipboardManager.current
    // cfg and stats share the InviteStats type. cfg supplies rewardAmount and minTradeAmount;
    // stats supplies the user's code, link and counts.
    var cfg by remember { mutableStateOf<InviteStats?>(null) }
    var stats by remember { mutableStateOf<InviteStats?>(null) }
    // Null means not loaded, which hides the whole invited section. An empty list shows a note
    // instead.
    var list by remember { mutableStateOf<List<Invitee>?>(null) }
    var board by remember { mutableStateOf<List<LeaderboardEntry>>(emptyList()) }
    // Set by the first copy and not reset while the page stays composed, so the copied note
    // remains after that.
    var copied by remember { mutableStateOf(false) }
    val loggedIn = TokenManager.isLoggedIn()
    // Formats amounts for display, so "5" becomes "5 USDT". people does the same for counts with
    // the translated unit.
    val usdt = { s: String -> "$s USDT" }
    val people = { n: Int -> "$n ${LanguageManager.t("invite_peopleUnit")}" }

    // One try covers all four calls in order, so an exception from an earlier call skips every
    // later one. A non-zero code only skips its own assignment.
    LaunchedEffect(Unit) {
        try {
            val c = ApiClient.cexApi.getInviteConfig()
            if (c.code == 0 && c.data != null) cfg = c.data
            if (loggedIn) {
                val s = ApiClient.cexApi.getInviteStats()
                if (s.code == 0 && s.data != null) stats = s.data
                val l = ApiClient.cexApi.getInviteList()
                if (l.code == 0 && l.data != null) list = l.data
            }
            val b = ApiClient.cexApi.getInviteLeaderboard()
            if (b.code == 0 && b.data != null) board = b.data
        } catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e) }
    }

    Column(Modifier.fillMaxSize().background(C_BG).verticalScroll(rememberScrollState())) {
        walletHeader(LanguageManager.t("invite_title"), onBack)
        val s = stats
        when {
            // Logged out shows a login note. Logged in with stats not yet loaded, or failed, shows
            // the loading note.
            !loggedIn -> investNote(LanguageManager.t("common_loginToView"), v = 8.dp)
            s == null -> investNote(LanguageManager.t("common_loading"), v = 8.dp)
            else -> investCard(gap = 8.dp) {
                Text(LanguageManager.t("invite_myCode"), color = C_TXT3, fontSize = 11.sp)
                // The invite code is shown large, with the full invite link below it.
                Text(s.code, color = C_TXT, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                Text(s.inviteUrl, color = C_TXT2, fontSize = 12.sp)
                // Copies the link, marks it as copied and shows a toast.
                investButton(LanguageManager.t("invite_copyLink")) { clip.setText(AnnotatedString(s.inviteUrl)); copied = true; showToast(LanguageManager.t("invite_linkCopied")) }
                if (copied) Text(LanguageManager.t("invite_linkCopied"), color = C_GREEN, fontSize = 13.sp)
                Row {
                    // The three stats share the row's width in thirds through investStat's weight.
                    investStat(this, LanguageManager.t("invite_totalInvite"), people(s.totalCount), size = 15.sp)
                    investStat(this, LanguageManager.t("invite_validCount"), people(s.validCount), size = 15.sp)
                    investStat(this, LanguageManager.t("invite_totalReward"), usdt(s.totalReward), size = 15.sp)
                }
            }
        }
        // the rules: a friend is valid once its trade volume reaches the minimum, which pays the reward
        cfg?.let { c ->
            investTitle(LanguageManager.t("invite_rebate"))
            investCard(gap = 8.dp) {
                // The reward a valid friend earns, then the trade volume a friend must reach,
                // prefixed with ≥.
                agentRow(LanguageManager.t("invite_rewardPerFriend"), "", usdt(c.rewardAmount))
                agentRow(LanguageManager.t("invite_friendTradeVolume"), "", "≥ " + usdt(c.minTradeAmount))
            }
        }
        list?.let { l ->
            investTitle(LanguageManager.t("invite_invited"))
            if (l.isEmpty()) investNote(LanguageManager.t("invite_noInvites"), v = 8.dp)
            else investCard(gap = 8.dp) {
                // The name falls back to the email when the nickname is empty. isValid 1 shows the
                // valid note in green; any other value shows the pending note in orange.
                l.forEach { i ->
                    agentRow(i.nickname.ifEmpty { i.email }, "${i.email} · ${infoDate(i.createdAt)}", "${LanguageManager.t("invite_tradeVolume")} ${usdt(i.tradeVolume)}",
                        if (i.isValid == 1) LanguageManager.t("invite_valid") else LanguageManager.t("invite_pendingActivation"), if (i.isValid == 1) C_GREEN else C_ORANGE)
                }
            }
        }
        investTitle(LanguageManager.t("invite_leaderboard"))
        // An empty leaderboard, including one that failed to load, shows the no-data note.
        if (board.isEmpty()) investNote(LanguageManager.t("common_noData"), v = 8.dp)
        else investCard(gap = 8.dp) {
            // Ranks come from list order, so the first entry shows as "1. nickname".
            board.forEachIndexed { n, e ->
                agentRow("${n + 1}. ${e.nickname}", "${LanguageManager.t("invite_totalInvite")} ${e.totalCount} · ${LanguageManager.t("invite_validCount")} ${e.validCount}", usdt(e.totalReward))
            }
        }
    }
}

/** Product categories the server knows ("" = all) and their label keys. */
val EARN_CATS = listOf("" to "common_all", "flexible" to "earn_flexible", "fixed" to "earn_fixedDays", "stablecoin" to "earn_stablecoin", "structured" to "earn_structured")

// A product's term: flexible, or N days.
fun earnTerm(days: Int) = if (days > 0) "$days ${LanguageManager.t("earn_days")}" else LanguageManager.t("earn_flexible")

/**
 * Two decimals and a literal percent sign: 5.5 gives "5.50%".
 */
fun earnPct(apy: Double) = String.format("%.2f%%", apy)

/**
 * Switches between a product detail view, shown while detail is set, and the list view with its
 * summary and three tabs. Subscribe, claim and redeem go through act, which fetches again by
 * bumping version.
 */
@Composable
fun EarnPage(onBack: () -> Unit, showToast: (String) -> Unit) {
    // 0 products, 1 my positions, 2 records
    var tab by remember { mutableIntStateOf(0) }
    // The category sent with getEarnProducts. The default "" is passed to the server unchanged.
    var cat by remember { mutableStateOf("") }
    var summary by remember { mutableStateOf<EarnSummary?>(null) }
    var products by remember { mutableStateOf<List<EarnProduct>>(emptyList()) }
    var positions by remember { mutableStateOf<List<EarnPosition>>(emptyList()) }
    var history by remember { mutableStateOf<List<EarnHistoryItem>>(emptyList()) }
    // Non-null switches the page to the product detail. It is set only by loadDetail and cleared
    // by the header's back.
    var detail by remember { mutableStateOf<EarnProductDetail?>(null) }
    // The user's spot balances, used to show and check the available amount of the product's coin.
    var spot by remember { mutableStateOf<List<AccountBalance>>(emptyList()) }
    var amount by remember { mutableStateOf("") }
    var msg by remember { mutableStateOf<Pair<String, Boolean>?>(null) }
    var busy by remember { mutableStateOf(false) }
    // Bumped after every change so the loaders below fetch again.
    var version by remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()
    val loggedIn = TokenManager.isLoggedIn()

    // Keyed on cat and version, so picking a chip or any successful action fetches products again.
    // The old list stays visible until the new one arrives.
    LaunchedEffect(cat, version) {
        try {
            val resp = ApiClient.cexApi.getEarnProducts(cat)
            if (resp.code == 0 && resp.data != null) products = resp.data
        } catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e) }
    }
    // Keyed on version only: the summary, positions, history and spot balances are user data and
    // do not depend on the chosen category.
    LaunchedEffect(version) {
        if (!loggedIn) return@LaunchedEffect
        try {
            val s = ApiClient.cexApi.getEarnSummary()
            if (s.code == 0 && s.data != null) summary = s.data
            val p = ApiClient.cexApi.getEarnPositions()
            if (p.code == 0 && p.data != null) positions = p.data
            val h = ApiClient.cexApi.getEarnHistory()
            // History comes from the list field of its answer.
            if (h.code == 0 && h.data != null) history = h.data.list
        } catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e) }
        // Called outside the try because walletSpot catches its own failures and returns an empty
        // list. An empty list makes every available amount read as "0".
        spot = walletSpot()
    }
    // Fetches one product with the user's position. On failure msg gets the error and detail keeps
    // its old value, so opening from the list leaves the list in place.
    suspend fun loadDetail(id: Int) {
        try {
            val resp = ApiClient.cexApi.getEarnProduct(id)
            if (resp.code == 0 && resp.data != null) detail = resp.data else msg = resp.message.ifEmpty { LanguageManager.t("common_loadFailed") } to false
        } catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e); msg = LanguageManager.t("common_loadFailed") to false }
    }
    // Runs a subscribe, redeem or claim; on success everything reloads and [ok] shows.
    fun act(ok: String, call: suspend () -> ApiResponse<*>) {
        // busy is set before launching, so every action button is disabled at once rather than
        // after the coroutine starts.
        busy = true
        scope.launch {
            // msg takes the value of the try expression, so each path, including a caught
            // exception, leaves exactly one message.
            msg = try {
                val resp = call()
                // On success version++ reloads the lists, and an open detail is fetched again so
                // its position and totals change. ok arrives already translated from the callers.
                if (resp.code == 0) { version++; detail?.let { loadDetail(it.product.id) }; ok to true }
                else resp.message.ifEmpty { LanguageManager.t("common_operationFailed") } to false
            } catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e); LanguageManager.t("common_operationFailed") to false }
            // Each branch above set msg to a pair, so the !! holds. busy is reset only after the
            // message is out.
            showToast(msg!!.first); busy = false
        }
    }
    // Draws the current result message, if any, in green or red.
    @Composable fun message() = msg?.let { (m, ok) -> Text(m, color = if (ok) C_GREEN else C_RED, fontSize = 13.sp, modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp)) }
    @Composable fun loginHint() = Text(LanguageManager.t("common_loginToView"), color = C_TXT3, fontSize = 13.sp, modifier = Modifier.padding(16.dp))

    Column(Modifier.fillMaxSize().background(C_BG).verticalScroll(rememberScrollState())) {
        // The header shows the product's name while a detail is open. Back first closes the detail
        // and clears msg; only a second back leaves the page.
        walletHeader(detail?.product?.name ?: LanguageManager.t("earn_title")) { if (detail != null) { detail = null; msg = null } else onBack() }
        val d = detail
        if (d != null) {
            // Product detail with subscribe
            val p = d.product
            // An unreadable minimum counts as 0.0, which lets any positive amount pass the minimum
            // check.
            val min = p.minAmount.toDoubleOrNull() ?: 0.0
            // Kept as text for display, with "0" when the coin is not among the spot balances. The
            // button's check parses it.
            val avail = spot.find { it.coin == p.coin }?.available ?: "0"
            Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(earnPct(p.apy), color = C_GREEN, fontSize = 28.sp, fontWeight = FontWeight.Bold)
                // The extra reward rate is shown only when it is above zero.
                if (p.apyReward > 0) Text("${LanguageManager.t("earn_plusReward")} ${earnPct(p.apyReward)}", color = C_ORANGE, fontSize = 12.sp)
                // The second stat uses the term as its label and subscribed over cap as its value.
                Row { investStat(this, LanguageManager.t("earn_minimum"), "${p.minAmount} ${p.coin}"); investStat(this, earnTerm(p.periodDays), "${p.totalSubscribed} / ${p.totalCap}") }
                if (p.description.isNotEmpty()) Text(p.description, color = C_TXT2, fontSize = 12.sp)
                // Present only when the user holds this product.
                d.position?.let { pos -> Text("${LanguageManager.t("earn_positions")}: ${pos.principal} ${pos.coin} · ${LanguageManager.t("earn_pendingClaim")} ${pos.claimable}", color = C_TXT, fontSize = 13.sp) }
                Text("${LanguageManager.t("earn_available")}: $avail ${p.coin}", color = C_TXT3, fontSize = 12.sp)
                OutlinedTextField(amount, { amount = it; msg = null }, Modifier.fillMaxWidth(), singleLine = true,
                    placeholder = { Text("${LanguageManager.t("earn_minimum")} ${p.minAmount}", color = C_TXT3) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    trailingIcon = { Text(p.coin, color = C_TXT2, fontSize = 13.sp, modifier = Modifier.padding(8.dp)) })
                // Shown only while the input parses. 1000 at apy 5 plus reward 1 gives 1000 × 6 /
                // 100 / 365, shown as "0.16438356" per day.
                amount.toDoubleOrNull()?.let { Text("${LanguageManager.t("earn_estDailyEarnings")} ${String.format("%.8f", it * (p.apy + p.apyReward) / 100 / 365)} ${p.coin}", color = C_TXT3, fontSize = 12.sp) }
            }
            message()
            // Checks run in order: login, a positive amount at least the minimum, then no more
            // than available. The amount is copied into typed before the field is cleared, because
            // act's call runs later in a coroutine and would otherwise read the emptied text.
            // Status 0 disables the button and labels it sold out.
            Button(
                onClick = {
                    val amt = amount.toDoubleOrNull() ?: 0.0
                    msg = when {
                        !loggedIn -> LanguageManager.t("common_loginToView") to false
                        // With a minimum of 10, typing 5 or 0 stops here.
                        amt <= 0 || amt < min -> LanguageManager.t("earn_belowMinAmount") to false
                        // Compared with the spot balance of the product's coin, so 200 against an
                        // available 150 is refused.
                        amt > (avail.toDoubleOrNull() ?: 0.0) -> LanguageManager.t("transfer_insufficient") to false
                        else -> null
                    }
                    if (msg == null) { val typed = amount; act(LanguageManager.t("backend_earn_subscribeSuccess")) { ApiClient.cexApi.earnSubscribe(EarnSubscribeReq(p.id, typed)) }; amount = "" }
                },
                enabled = p.status != 0 && !busy, modifier = Modifier.fillMaxWidth().padding(16.dp).height(48.dp), shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = C_GREEN)
            ) { Text(LanguageManager.t(if (p.status == 0) "earn_soldOut" else "earn_subscribe"), color = Color.White, fontSize = 15.sp) }
            // Ends the Column's content so the summary, tabs and lists are not drawn under the
            // detail.
            return@Column
        }

        // Summary
        Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp), shape = RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(containerColor = C_CARD)) {
            // Logged out, the summary card holds only the login hint.
            if (!loggedIn) loginHint() else Column(Modifier.padding(16.dp)) {
                // Until the summary loads, a default EarnSummary fills the fields.
                val s = summary ?: EarnSummary()
                Text("${LanguageManager.t("earn_portfolio")} (USDT)", color = C_TXT3, fontSize = 12.sp)
                Text(s.earnAssets, color = C_TXT, fontSize = 26.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(8.dp))
                Row {
                    investStat(this, LanguageManager.t("earn_pendingClaim"), s.accruedInterest)
                    investStat(this, LanguageManager.t("earn_totalClaimed"), s.totalClaimed)
                    investStat(this, LanguageManager.t("earn_estDailyEarnings"), s.yesterdayYield)
                }
            }
        }
        Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(20.dp)) {
            // The positions tab adds its count once positions exist, so three positions give "
            // (3)". Tapping any tab also clears msg.
            listOf("earn_recommended", "earn_myPositions", "earn_records").forEachIndexed { i, k ->
                Text(LanguageManager.t(k) + if (i == 1 && positions.isNotEmpty()) " (${positions.size})" else "", color = if (tab == i) C_TXT else C_TXT3, fontSize = 15.sp,
                    fontWeight = if (tab == i) FontWeight.Bold else FontWeight.Normal, modifier = Modifier.clickable { tab = i; msg = null })
            }
        }
        // One message line serves all three tabs, placed between the tab row and the tab's
        // content.
        message()
        when (tab) {
            0 -> {
                // The chips carry server keys with translated labels. Picking one sets cat, which
                // relaunches the product load.
                investChips(EARN_CATS.map { it.first to LanguageManager.t(it.second) }, cat, 16.dp) { cat = it }
                Spacer(Modifier.height(6.dp))
                // With no products, the note is the only content because the loop below draws
                // nothing.
                if (products.isEmpty()) Text(LanguageManager.t("common.noData"), color = C_TXT3, fontSize = 13.sp, modifier = Modifier.padding(16.dp))
                // A tap clears msg and amount and loads the detail. The view switches only when
                // loadDetail sets detail.
                products.forEach { p ->
                    Row(Modifier.fillMaxWidth().clickable { msg = null; amount = ""; scope.launch { loadDetail(p.id) } }.padding(horizontal = 16.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text(p.name, color = C_TXT, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                            Text("${earnTerm(p.periodDays)} · ${LanguageManager.t("earn_minimum")} ${p.minAmount} ${p.coin}", color = C_TXT3, fontSize = 11.sp)
                        }
                        Column(horizontalAlignment = Alignment.End) {
                            Text(earnPct(p.apy), color = C_GREEN, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                            if (p.apyReward > 0) Text("${LanguageManager.t("earn_plusReward")} ${earnPct(p.apyReward)}", color = C_ORANGE, fontSize = 11.sp)
                            // Status 0 marks a sold-out product, matching the disabled subscribe
                            // button in the detail.
                            if (p.status == 0) Text(LanguageManager.t("earn_soldOut"), color = C_RED, fontSize = 11.sp)
                        }
                    }
                    HorizontalDivider(color = C_DIV, modifier = Modifier.padding(horizontal = 16.dp))
                }
            }
            // The positions and records tabs need a session; logged out they show only the hint.
            1 -> if (!loggedIn) loginHint() else {
                if (positions.isEmpty()) Text(LanguageManager.t("common.noData"), color = C_TXT3, fontSize = 13.sp, modifier = Modifier.padding(16.dp))
                positions.forEach { pos ->
                    Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp), shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = C_CARD)) {
                        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Row { Text(pos.productName, color = C_TXT, fontSize = 14.sp, fontWeight = FontWeight.Medium, modifier = Modifier.weight(1f)); Text(earnPct(pos.apy), color = C_GREEN, fontSize = 14.sp) }
                            Row {
                                investStat(this, LanguageManager.t("earn_positions"), "${pos.principal} ${pos.coin}")
                                investStat(this, LanguageManager.t("earn_pendingClaim"), pos.claimable)
                                investStat(this, LanguageManager.t("earn_totalClaimed"), pos.interestClaimed)
                            }
                            // Fixed positions show their expiry; any other type shows the flexible
                            // redeem note.
                            Text(if (pos.type == "fixed") "${LanguageManager.t("earn_fixedExpiry")} ${pos.expireAt}" else LanguageManager.t("earn_flexibleRedeem"), color = C_TXT3, fontSize = 11.sp)
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                // Claim and redeem send the position id as text. Both go through
                                // act, so success reloads the summary and positions.
                                TextButton(onClick = { act(LanguageManager.t("backend_earn_claimSuccess")) { ApiClient.cexApi.earnClaim(pos.id.toString()) } }, enabled = !busy) { Text(LanguageManager.t("earn_claim")) }
                                TextButton(onClick = { act(LanguageManager.t("backend_earn_redeemSuccess")) { ApiClient.cexApi.earnRedeem(pos.id.toString()) } }, enabled = !busy) { Text(LanguageManager.t("earn_redeem")) }
                            }
                        }
                    }
                }
            }
            else -> if (!loggedIn) loginHint() else {
                if (history.isEmpty()) Text(LanguageManager.t("common.noData"), color = C_TXT3, fontSize = 13.sp, modifier = Modifier.padding(16.dp))
                // Subscriptions take money out and show a minus. Redemptions and every other type,
                // labelled as interest, show a plus.
                history.forEach { h ->
                    val k = when (h.type) { "subscribe" -> "assetLog_earnSubscribe"; "redeem" -> "assetLog_earnRedeem"; else -> "assetLog_earnInterest" }
                    walletRecord((if (h.type == "subscribe") "-" else "+") + "${h.amount} ${h.coin}", h.productName, h.createdAt, h.status, LanguageManager.t(k))
                }
            }
        }
        // Leaves space below the last row of the scrolled column.
        Spacer(Modifier.height(24.dp))
    }
}

// Pieces of the promotions, notifications, articles and support pages (they also use the invest* pieces).
fun infoDate(s: String) = s.replace('T', ' ').take(16)
/**
 * Accepts any Number under "id", so 12.0 becomes 12. A missing or non-number id gives 0, which the
 * pages treat as no article open.
 */
fun Map<String, Any>.infoId() = (this["id"] as? Number)?.toInt() ?: 0

/**
 * One line gives a single-line field; a larger value makes it multi-line with at least that many
 * lines.
 */
@Composable
fun infoField(value: String, onChange: (String) -> Unit, label: String, lines: Int = 1) =
    OutlinedTextField(value, onChange, Modifier.fillMaxWidth(), singleLine = lines == 1, minLines = lines, label = { Text(label, color = C_TXT3) })

// An article with its content (getArticleDetail).
@Composable
fun infoArticle(id: Int, onBack: () -> Unit) {
    // The article as a key/value map. It is null until it loads and stays null after a failure.
    var a by remember { mutableStateOf<Map<String, Any>?>(null) }
    var err by remember { mutableStateOf("") }
    // Keyed on id, so opening another article fetches again.
    LaunchedEffect(id) {
        try {
            val resp = ApiClient.cexApi.getArticleDetail(id)
            // A success stores the map. Anything else sets err from the server message, or the
            // load-failed text when that message is empty.
            if (resp.code == 0 && resp.data != null) a = resp.data else err = resp.message.ifEmpty { LanguageManager.t("common_loadFailed") }
        } catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e); err = LanguageManager.t("common_loadFailed") }
    }
    Column(Modifier.fillMaxSize().background(C_BG).verticalScroll(rememberScrollState())) {
        walletHeader(LanguageManager.t("help_articleDetail"), onBack)
        val x = a
        // While a is null, the note shows err, or the loading text while err is still empty.
        if (x == null) investNote(err.ifEmpty { LanguageManager.t("common_loading") }) else {
            // Fields are read through investStr, so a missing key shows as empty text; empty
            // content shows the no-content note.
            investTitle(x.investStr("title"))
            investNote(infoDate(x.investStr("created_at")))
            Text(x.investStr("content").ifEmpty { LanguageManager.t("help_noContent") }, color = C_TXT, fontSize = 15.sp, lineHeight = 22.sp, modifier = Modifier.padding(horizontal = 16.dp))
        }
    }
}

// The help articles (getArticles); null while loading, [err] when it failed.
@Composable
fun infoArticles(onLoaded: (List<Map<String, Any>>?, String) -> Unit) = LaunchedEffect(Unit) {
    // Each run calls onLoaded once, with the list and an empty error or with null and a message.
    // Keyed on Unit, it runs once while the caller keeps it composed.
    try {
        val resp = ApiClient.cexApi.getArticles()
        if (resp.code == 0 && resp.data != null) onLoaded(resp.data, "") else onLoaded(null, resp.message.ifEmpty { LanguageManager.t("common_loadFailed") })
    } catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e); onLoaded(null, LanguageManager.t("common_loadFailed")) }
}

/**
 * Lists promotions split into active and ended. Opening one shows its detail view, which returns
 * before the list is drawn.
 */
@Composable
fun PromotionsPage(onBack: () -> Unit, onNavigate: (String) -> Unit, showToast: (String) -> Unit) {
    // Null until loaded and after a failure. The list is filtered per tab at draw time, not
    // fetched again.
    var list by remember { mutableStateOf<List<PromotionItem>?>(null) }
    var err by remember { mutableStateOf("") }
    var tab by remember { mutableStateOf("active") }
    // The item whose detail is open. Its list fields fill the view until the detail arrives.
    var open by remember { mutableStateOf<PromotionItem?>(null) }
    var detail by remember { mutableStateOf<Promotion?>(null) }
    // Any status other than "ended" shows as active.
    val status = { s: String -> LanguageManager.t(if (s == "ended") "promotions_ended" else "promotions_active") }

    LaunchedEffect(Unit) {
        try {
            val resp = ApiClient.cexApi.getActivePromotions()
            // A failure leaves list null and sets err, which the list view shows in place of the
            // loading text.
            if (resp.code == 0 && resp.data != null) list = resp.data else err = resp.message.ifEmpty { LanguageManager.t("common_loadFailed") }
        } catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e); err = LanguageManager.t("common_loadFailed") }
    }
    val o = open
    if (o != null) {
        // Keyed on the opened id. detail is cleared first so the previous promotion's fields do
        // not show for a new one. A failed detail only toasts, and the list item's fields stay.
        LaunchedEffect(o.id) {
            detail = null
            try {
                // The list item's id is converted with toInt before the call.
                val resp = ApiClient.cexApi.getPromotion(o.id.toInt())
                if (resp.code == 0 && resp.data != null) detail = resp.data else showToast(resp.message.ifEmpty { LanguageManager.t("common_loadFailed") })
            } catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e) }
        }
        // the detail's fields once loaded, the list item's until then
        val d = detail ?: Promotion(title = o.title, description = o.description, startDate = o.startDate, endDate = o.endDate, status = o.status)
        Column(Modifier.fillMaxSize().background(C_BG).verticalScroll(rememberScrollState())) {
            // Back from the detail only closes it, returning to the list.
            walletHeader(LanguageManager.t("profile_activityCenter")) { open = null }
            investCard {
                Text(d.title, color = C_TXT, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                Text("${LanguageManager.t("promotions_eventTime")}: ${infoDate(d.startDate)} ~ ${infoDate(d.endDate)}", color = C_TXT2, fontSize = 12.sp)
                // Ended status is grey; anything else is green.
                Text("${LanguageManager.t("promotions_status")}: ${status(d.status)}", color = if (d.status == "ended") C_TXT3 else C_GREEN, fontSize = 12.sp)
                Text(d.description, color = C_TXT, fontSize = 14.sp, lineHeight = 21.sp)
            }
            // link_url is a route of the app's sub pages
            if (o.linkUrl.isNotEmpty() && d.status != "ended") Box(Modifier.padding(16.dp)) { investButton(LanguageManager.t("explore_viewDetails")) { onNavigate(o.linkUrl) } }
        }
        // Ends the page here so the list is not drawn under the detail.
        return
    }
    Column(Modifier.fillMaxSize().background(C_BG).verticalScroll(rememberScrollState())) {
        walletHeader(LanguageManager.t("profile_activityCenter"), onBack)
        Box(Modifier.padding(horizontal = 16.dp)) { investChips(listOf("active" to LanguageManager.t("promotions_active"), "ended" to LanguageManager.t("promotions_ended")), tab) { tab = it } }
        // An item counts as ended only when its status is exactly "ended". The ended tab shows
        // those; the active tab shows all the others.
        val l = list?.filter { (it.status == "ended") == (tab == "ended") }
        when {
            // A null list shows err, or the loading text while err is empty.
            l == null -> investNote(err.ifEmpty { LanguageManager.t("common_loading") })
            l.isEmpty() -> investNote(LanguageManager.t("promotions_empty"))
            else -> l.forEach { p -> investCard({ open = p }) {
                Text(p.title, color = C_TXT, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                // The description is cut at two lines with an ellipsis; the detail view shows it
                // whole.
                Text(p.description, color = C_TXT2, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                // Start and end dates through infoDate on the left, status on the right.
                Row { Text("${infoDate(p.startDate)} ~ ${infoDate(p.endDate)}", color = C_TXT3, fontSize = 11.sp, modifier = Modifier.weight(1f))
                    Text(status(p.status), color = if (p.status == "ended") C_TXT3 else C_GREEN, fontSize = 11.sp) }
            } }
        }
    }
}

/**
 * Loads notifications and the unread count for a logged-in user. Marking as read fetches both
 * again.
 */
@Composable
fun NotificationsPage(onBack: () -> Unit, showToast: (String) -> Unit) {
    var list by remember { mutableStateOf<List<Notification>?>(null) }
    var unread by remember { mutableIntStateOf(0) }
    // Key of the load effect, incremented after each successful markRead.
    var ver by remember { mutableIntStateOf(0) }
    // Id of the expanded notification, or -1 when none is expanded.
    var open by remember { mutableIntStateOf(-1) }
    val scope = rememberCoroutineScope()
    val loggedIn = TokenManager.isLoggedIn()

    LaunchedEffect(ver) {
        if (!loggedIn) return@LaunchedEffect
        try {
            // Both requests share one try, so an exception in the list call also skips the count.
            val resp = ApiClient.cexApi.getNotifications(1, 100)
            // The response data is serialized with Gson and read back as List<Notification>
            // through the type from OrbitNotificationListType.
            if (resp.code == 0 && resp.data != null) list = Gson().run { fromJson<List<Notification>>(toJson(resp.data), OrbitNotificationListType().type) }
            else showToast(resp.message.ifEmpty { LanguageManager.t("common_loadFailed") })
            val u = ApiClient.cexApi.getUnreadCount()
            // The count is read from a map's "count" entry as any Number; any other shape gives 0.
            if (u.code == 0 && u.data != null) unread = ((u.data as? Map<*, *>)?.get("count") as? Number)?.toInt() ?: 0
        } catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e) }
    }
    // Sends markRead and, on success, bumps ver so the list and count load again. Failures toast
    // the server message or the generic text.
    val read = { body: MarkReadRequest -> scope.launch {
        try {
            val resp = ApiClient.cexApi.markRead(body)
            if (resp.code == 0) ver++ else showToast(resp.message.ifEmpty { LanguageManager.t("common_operationFailed") })
        } catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e) }
    } }

    Column(Modifier.fillMaxSize().background(C_BG).verticalScroll(rememberScrollState())) {
        walletHeader(LanguageManager.t("settings_notifications"), onBack)
        val l = list
        // Logged out, only the header and the login note are drawn.
        if (!loggedIn) { investNote(LanguageManager.t("common_loginToView")); return@Column }
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("${LanguageManager.t("notif_unread")} $unread", color = C_TXT2, fontSize = 13.sp, modifier = Modifier.weight(1f))
            // Mark-all is offered only while the count is above zero.
            if (unread > 0) Text(LanguageManager.t("orbit_notif_markRead"), color = C_BLUE, fontSize = 13.sp, modifier = Modifier.clickable { read(MarkReadRequest(all = true)) })
        }
        when {
            l == null -> investNote(LanguageManager.t("common_loading"))
            l.isEmpty() -> investNote(LanguageManager.t("orbit_notif_noNotifications"))
            // opening one shows all its text and marks it read
            else -> l.forEach { n -> investCard({ open = if (open == n.id) -1 else n.id; if (!n.isRead) read(MarkReadRequest(ids = listOf(n.id))) }) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Tapping a card toggles its expansion and, if it is unread, marks just that
                    // id. The bold title and unread tag change only after the fetch that follows a
                    // successful markRead.
                    Text(n.title, color = C_TXT, fontSize = 15.sp, fontWeight = if (n.isRead) FontWeight.Normal else FontWeight.Bold, modifier = Modifier.weight(1f))
                    if (!n.isRead) Text(LanguageManager.t("notif_unread"), color = C_RED, fontSize = 11.sp)
                }
                // Expanded shows the whole content; otherwise one line with an ellipsis.
                Text(n.content, color = C_TXT2, fontSize = 13.sp, maxLines = if (open == n.id) Int.MAX_VALUE else 1, overflow = TextOverflow.Ellipsis)
                Text(infoDate(n.createdAt), color = C_TXT3, fontSize = 11.sp)
            } }
        }
    }
}

/**
 * Lists help articles with a category filter. Opening one replaces the page with infoArticle.
 */
@Composable
fun ArticlesPage(onBack: () -> Unit, showToast: (String) -> Unit) {
    var list by remember { mutableStateOf<List<Map<String, Any>>?>(null) }
    var err by remember { mutableStateOf("") }
    var cat by remember { mutableStateOf("") }
    // The open article's id; 0 means the list is shown.
    var open by remember { mutableIntStateOf(0) }
    // Called before the early return below, so the load effect stays composed and the list is not
    // fetched again when an article closes.
    infoArticles { l, e -> list = l; err = e }
    // Any id above 0 shows that article, and its back resets open to 0.
    if (open > 0) { infoArticle(open) { open = 0 }; return }
    Column(Modifier.fillMaxSize().background(C_BG).verticalScroll(rememberScrollState())) {
        walletHeader(LanguageManager.t("help_title"), onBack)
        Box(Modifier.padding(horizontal = 16.dp)) {
            investChips(listOf("" to LanguageManager.t("common_all"), "faq" to LanguageManager.t("help_faq"), "guide" to LanguageManager.t("help_guide")), cat) { cat = it }
        }
        // The filter runs on each draw. An empty cat keeps every article; otherwise the category
        // field must match, e.g. "faq". A null list stays null.
        val l = list?.filter { cat.isEmpty() || it.investStr("category") == cat }
        when {
            // Null means loading or failed, told apart by whether err is empty.
            l == null -> investNote(err.ifEmpty { LanguageManager.t("common_loading") })
            l.isEmpty() -> investNote(LanguageManager.t("help_noArticles"))
            else -> l.forEach { a -> investCard({ open = a.infoId() }) {
                // Title, two-line summary and date, each read by key; a missing key shows empty.
                Text(a.investStr("title"), color = C_TXT, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                Text(a.investStr("summary"), color = C_TXT2, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                Text(infoDate(a.investStr("created_at")), color = C_TXT3, fontSize = 11.sp)
            } }
        }
    }
}

/**
 * Shows FAQ articles, then a support chat entry and a ticket form. The chat and an opened article
 * each replace the page.
 */
@Composable
fun SupportPage(onBack: () -> Unit, showToast: (String) -> Unit) {
    var faq by remember { mutableStateOf<List<Map<String, Any>>?>(null) }
    var err by remember { mutableStateOf("") }
    var open by remember { mutableIntStateOf(0) }
    var chat by remember { mutableStateOf(false) }
    var subject by remember { mutableStateOf("") }
    var content by remember { mutableStateOf("") }
    // The contact field starts with the account email from TokenManager and can be edited.
    var contact by remember { mutableStateOf(TokenManager.userEmail) }
    // note holds the chat entry's login notice; msg holds the ticket form's result.
    var note by remember { mutableStateOf<Pair<String, Boolean>?>(null) }
    var msg by remember { mutableStateOf<Pair<String, Boolean>?>(null) }
    var busy by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // common problems are the help center's FAQ articles
    infoArticles { l, e -> faq = l?.filter { it.investStr("category") == "faq" }; err = e }
    // Placed after infoArticles, so the FAQ effect stays composed while the chat is open and does
    // not run again when it closes.
    if (chat) { ChatPage(onBack = { chat = false }, showToast = showToast); return }
    // An opened FAQ article replaces the page, and its back sets open to 0.
    if (open > 0) { infoArticle(open) { open = 0 }; return }

    Column(Modifier.fillMaxSize().background(C_BG).verticalScroll(rememberScrollState())) {
        walletHeader(LanguageManager.t("help_contactSupport"), onBack)
        investTitle(LanguageManager.t("support_commonProblems"))
        val f = faq
        when {
            // A failed load shows err; an empty FAQ list shows the no-articles note.
            f == null -> investNote(err.ifEmpty { LanguageManager.t("common_loading") })
            f.isEmpty() -> investNote(LanguageManager.t("help_noArticles"))
            else -> f.forEach { a -> investCard({ open = a.infoId() }) { Text(a.investStr("title"), color = C_TXT, fontSize = 14.sp) } }
        }
        // contact: the support chat (it needs a session)
        investCard({ if (TokenManager.isLoggedIn()) chat = true else note = LanguageManager.t("common_loginToView") to false }) {
            // The card opens the chat only when TokenManager reports a session at tap time;
            // otherwise the login note appears below it.
            Text(LanguageManager.t("chat_title"), color = C_TXT, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        }
        // Shows the chat entry's notice, if any.
        investMsg(note)
        investTitle(LanguageManager.t("support_newTicket"))
        investCard {
            infoField(subject, { subject = it }, LanguageManager.t("support_feedbackTitle"))
            // The description field is at least four lines high.
            infoField(content, { content = it }, LanguageManager.t("support_feedbackDesc"), 4)
            infoField(contact, { contact = it }, LanguageManager.t("support_contact"))
            investMsg(msg)
            // Disabled and relabelled while a submit runs.
            investButton(LanguageManager.t(if (busy) "common_submitting" else "help_submitTicket"), !busy) {
                // Fields are checked in order, and the first blank one gives its message key.
                // Input with only whitespace counts as blank.
                val e = when { subject.isBlank() -> "support_enterTitle"; content.isBlank() -> "support_enterDesc"; contact.isBlank() -> "support_enterContact"; else -> "" }
                if (e.isNotEmpty()) msg = LanguageManager.t(e) to false else scope.launch {
                    // busy is set inside the coroutine, once it starts.
                    busy = true
                    // Fields are trimmed before sending. investCall turns the result into a
                    // translated message and a success flag.
                    msg = investCall("support_ticketSubmitted", "common_operationFailed") {
                        ApiClient.cexApi.submitSupportTicket(mapOf("subject" to subject.trim(), "content" to content.trim(), "contact" to contact.trim()))
                    }
                    // Success clears subject and description but keeps the contact for a later
                    // ticket.
                    if (msg?.second == true) { subject = ""; content = "" }
                    busy = false
                }
            }
        }
    }
}

// Pieces shared by the sub pages in this file.
@Composable
fun investChip(text: String, sel: Boolean, onClick: () -> Unit) =
    Box(Modifier.clip(RoundedCornerShape(50)).background(if (sel) C_TXT else C_CARD).clickable { onClick() }.padding(horizontal = 14.dp, vertical = 6.dp)) {
        // A selected chip is dark with white text; the others sit on the card colour.
        Text(text, color = if (sel) Color.White else C_TXT2, fontSize = 13.sp, fontWeight = FontWeight.Medium)
    }

/**
 * Items are key/label pairs. The chip whose key equals sel is selected, and a tap hands its key to
 * onSelect. The row scrolls sideways when chips overflow.
 */
@Composable
fun investChips(items: List<Pair<String, String>>, sel: String, pad: Dp = 0.dp, onSelect: (String) -> Unit) =
    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = pad), horizontalArrangement = Arrangement.spacedBy(8.dp)) { items.forEach { (k, l) -> investChip(l, k == sel) { onSelect(k) } } }

/**
 * Only a card given onClick is clickable; gap sets the space between its children.
 */
@Composable
fun investCard(onClick: (() -> Unit)? = null, gap: Dp = 6.dp, content: @Composable ColumnScope.() -> Unit) =
    Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp).let { m -> onClick?.let { m.clickable { it() } } ?: m },
        shape = RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(containerColor = C_CARD)) {
        // Children are laid out in a padded column using the card's gap.
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(gap), content = content)
    }

// One labelled figure sharing a row's width.
@Composable
fun investStat(scope: RowScope, label: String, value: String, color: Color = C_TXT, size: TextUnit = 14.sp) = with(scope) {
    // weight(1f) in the caller's RowScope splits the row equally, so three stats get a third each.
    Column(Modifier.weight(1f)) { Text(label, color = C_TXT3, fontSize = 11.sp); Text(value, color = color, fontSize = size, fontWeight = FontWeight.Medium) }
}

/**
 * A single-line field with the decimal keyboard; the text itself is not checked here.
 */
@Composable
fun investField(value: String, onChange: (String) -> Unit, label: String) = OutlinedTextField(value, onChange, Modifier.fillMaxWidth(), singleLine = true,
    label = { Text(label, color = C_TXT3) }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))

/**
 * A full-width dark button; enabled = false greys it out and ignores taps.
 */
@Composable
fun investButton(text: String, enabled: Boolean = true, onClick: () -> Unit) = Button(onClick, Modifier.fillMaxWidth(), enabled = enabled,
    shape = RoundedCornerShape(10.dp), colors = ButtonDefaults.buttonColors(containerColor = C_TXT)) { Text(text, color = Color.White) }

/**
 * Draws nothing for null; otherwise the text is green when the flag is true and red when false.
 */
@Composable
fun investMsg(msg: Pair<String, Boolean>?) = msg?.let { (m, ok) -> Text(m, color = if (ok) C_GREEN else C_RED, fontSize = 13.sp, modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp)) }

/**
 * Grey note text. v sets the vertical padding, 16dp unless given.
 */
@Composable
fun investNote(text: String, color: Color = C_TXT3, v: Dp = 16.dp) = Text(text, color = color, fontSize = 13.sp, modifier = Modifier.padding(horizontal = 16.dp, vertical = v))

/**
 * Section title with top padding to separate it from the content above.
 */
@Composable
fun investTitle(text: String) = Text(text, color = C_TXT, fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 12.dp))

// Runs a change: [ok] on success, else the server's message (or [fail]).
suspend fun investCall(ok: String, fail: String, call: suspend () -> ApiResponse<*>): Pair<String, Boolean> = try {
    // ok and fail are translation keys looked up here. A non-zero code shows the server's own
    // message when it has one.
    val resp = call()
    if (resp.code == 0) LanguageManager.t(ok) to true else resp.message.ifEmpty { LanguageManager.t(fail) } to false
} catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e); LanguageManager.t(fail) to false }

/**
 * Any value is shown through toString, so a Double 12.0 shows as "12.0". A missing or null key
 * gives empty text.
 */
fun Map<String, Any>.investStr(k: String) = this[k]?.toString() ?: ""

// A token of a wallet: symbol and holding, price and 24h change.
@Composable
fun web3TokenRow(t: TokenData) = Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
    // The volume field is the sub line under the name; Web3Page puts the holding and its value
    // there.
    Column(Modifier.weight(1f)) { Text(t.name, color = C_TXT, fontSize = 14.sp, fontWeight = FontWeight.Bold); Text(t.volume, color = C_TXT3, fontSize = 12.sp) }
    // The price gets a dollar sign. The change text is green when up is true and red otherwise.
    Column(horizontalAlignment = Alignment.End) { Text("$${t.price}", color = C_TXT, fontSize = 14.sp); Text(t.change, color = if (t.up) C_GREEN else C_RED, fontSize = 12.sp) }
}

/**
 * Shows the user's wallets, a token swap quote form and a list of dApp cards. Sending, connecting
 * and dApps only show a coming-soon note.
 */
@Composable
fun Web3Page(onBack: () -> Unit, showToast: (String) -> Unit) {
    val clip = LocalClipboardManager.current
    var wallets by remember { mutableStateOf<List<Map<String, Any>>?>(null) }
    // Index of the shown wallet in the wallets list, changed by the wallet chips.
    var wallet by remember { mutableIntStateOf(0) }
    var chains by remember { mutableStateOf<List<String>>(emptyList()) }
    // Starts empty, so the token effect first runs with "" and builds the chain list from that
    // answer.
    var chain by remember { mutableStateOf("") }
    var tokens by remember { mutableStateOf<List<String>>(emptyList()) }
    var from by remember { mutableStateOf("") }
    var to by remember { mutableStateOf("") }
    var amount by remember { mutableStateOf("") }
    // Slippage percent as text, one of the chip values, sent with the quote request.
    var slip by remember { mutableStateOf("0.5") }
    // The last quote, cleared whenever an input it was made from changes.
    var quote by remember { mutableStateOf<Map<String, Any>?>(null) }
    // note: wallet and dApp notices; msg: the swap's
    var note by remember { mutableStateOf<Pair<String, Boolean>?>(null) }
    var msg by remember { mutableStateOf<Pair<String, Boolean>?>(null) }
    var busy by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val loggedIn = TokenManager.isLoggedIn()
    // Shared handler for features the page does not provide; it only sets the red coming-soon
    // note.
    val soon = { note = LanguageManager.t("web3_comingSoon") to false }

    LaunchedEffect(Unit) {
        // Logged out, wallets stay null and the wallet section shows the login note.
        if (!loggedIn) return@LaunchedEffect
        try {
            val resp = ApiClient.cexApi.getWeb3Wallets()
            if (resp.code == 0 && resp.data != null) wallets = resp.data
        } catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e) }
    }
    // "" lists every chain's tokens: the networks come from it, then each chain's own list.
    LaunchedEffect(chain) {
        try {
            val resp = ApiClient.cexApi.getWeb3SwapTokens(chain)
            if (resp.code == 0 && resp.data != null) {
                // With chain empty, the distinct chain names become the network chips and chain is
                // set to the first, which relaunches this effect for that chain. For example,
                // tokens on chains A, A, B give chips A and B and a second fetch for A. With no
                // tokens, chain stays empty and nothing runs again. For a set chain, from and to
                // take the first two symbols, or "" when there are fewer, and the quote is
                // cleared.
                if (chain.isEmpty()) { chains = resp.data.map { it.investStr("chain") }.distinct(); chain = chains.firstOrNull() ?: "" }
                else { tokens = resp.data.map { it.investStr("symbol") }; from = tokens.getOrElse(0) { "" }; to = tokens.getOrElse(1) { "" }; quote = null }
            }
        } catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e) }
    }

    Column(Modifier.fillMaxSize().background(C_BG).verticalScroll(rememberScrollState())) {
        walletHeader(LanguageManager.t("nav_web3"), onBack)
        investMsg(note)
        investTitle(LanguageManager.t("web3_wallet"))
        val ws = wallets
        when {
            !loggedIn -> investNote(LanguageManager.t("common_loginToView"))
            ws == null -> investNote(LanguageManager.t("common_loading"))
            // With no wallets, a note and a connect button appear; the button only shows the
            // coming-soon notice.
            ws.isEmpty() -> investCard {
                Text(LanguageManager.t("web3_noWallet"), color = C_TXT2, fontSize = 13.sp)
                // A wallet that signs on a chain is not part of this app.
                investButton(LanguageManager.t("web3_connectWallet"), onClick = soon)
            }
            else -> {
                // Chips appear only with two or more wallets. Their keys are indices as text,
                // turned back to Int on selection.
                if (ws.size > 1) Box(Modifier.padding(horizontal = 16.dp, vertical = 6.dp)) { investChips(ws.indices.map { "$it" to ws[it].investStr("name") }, "$wallet") { wallet = it.toInt() } }
                // coerceIn keeps the index within the list, so index 3 with two wallets shows
                // wallet 1.
                val w = ws[wallet.coerceIn(ws.indices)]
                val addr = w.investStr("address")
                investCard {
                    Text("${w.investStr("name")} · ${w.investStr("chain")}", color = C_TXT2, fontSize = 12.sp)
                    // Addresses longer than 14 characters show their first 8 and last 6 around an
                    // ellipsis. Tapping copies the full address and shows a green note.
                    Text(if (addr.length > 14) addr.take(8) + "…" + addr.takeLast(6) else addr, color = C_TXT, fontSize = 13.sp,
                        modifier = Modifier.clickable { clip.setText(AnnotatedString(addr)); note = LanguageManager.t("web3_copied") to true })
                    Text(LanguageManager.t("web3_walletBalance"), color = C_TXT3, fontSize = 11.sp)
                    Text("$${w.investStr("balance")}", color = C_TXT, fontSize = 26.sp, fontWeight = FontWeight.Bold)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Box(Modifier.weight(1f)) { investButton(LanguageManager.t("web3_send"), onClick = soon) }
                        // Receive also copies the address, the same as tapping it.
                        Box(Modifier.weight(1f)) { investButton(LanguageManager.t("web3_receive")) { clip.setText(AnnotatedString(addr)); note = LanguageManager.t("web3_copied") to true } }
                    }
                    (w["tokens"] as? List<*>)?.filterIsInstance<Map<String, Any>>()?.forEach { t ->
                        val ch = t.investStr("change").toDoubleOrNull() ?: 0.0
                        // Each token's change is parsed and shown with a sign and two decimals, so
                        // 1.5 gives "+1.50%". Unreadable text counts as 0.0 and shows green.
                        web3TokenRow(TokenData(t.investStr("symbol"), t.investStr("price"), String.format("%+.2f%%", ch), ch >= 0, "${t.investStr("amount")} · $${t.investStr("value")}"))
                    }
                }
            }
        }

        investTitle(LanguageManager.t("web3_tokenSwap"))
        investCard {
            Text(LanguageManager.t("web3_supportedNetworks"), color = C_TXT3, fontSize = 11.sp)
            // Tapping the current chain does nothing, so the token picks and quote are not reset.
            // Another chain relaunches the token effect.
            investChips(chains.map { it to it }, chain) { if (it != chain) { chain = it; msg = null } }
            Text(LanguageManager.t("convert_from"), color = C_TXT3, fontSize = 11.sp)
            // Changing from or to clears the quote, so no quote is shown for a different pair.
            investChips(tokens.map { it to it }, from) { from = it; quote = null; msg = null }
            Text(LanguageManager.t("web3_receive"), color = C_TXT3, fontSize = 11.sp)
            investChips(tokens.map { it to it }, to) { to = it; quote = null; msg = null }
            // The amount label names the from token; editing clears quote and msg.
            investField(amount, { amount = it; quote = null; msg = null }, "${LanguageManager.t("assets_logAmount")} ($from)")
            Text(LanguageManager.t("web3_slippage"), color = C_TXT3, fontSize = 11.sp)
            // A new slippage clears the quote, since that quote was requested with the old value.
            investChips(listOf("0.5", "1", "3").map { it to "$it%" }, slip) { slip = it; quote = null }
            investButton(LanguageManager.t(if (busy) "web3_getting" else "web3_getQuote"), !busy) {
                // Only a blank amount is refused here; any other text is trimmed and sent.
                if (amount.isBlank()) { msg = LanguageManager.t("transfer_inputAmount") to false; return@investButton }
                busy = true
                scope.launch {
                    val failed = LanguageManager.t("web3_getQuoteFailed")
                    try {
                        val resp = ApiClient.cexApi.getWeb3SwapQuote(chain, from, to, amount.trim(), slip)
                        // Success stores the quote and clears msg. When the server sends a
                        // message, it is shown after the translated failure text.
                        if (resp.code == 0 && resp.data != null) { quote = resp.data; msg = null }
                        else msg = (if (resp.message.isEmpty()) failed else "$failed: ${resp.message}") to false
                    } catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e); msg = failed to false }
                    // Runs after every path, re-enabling the button.
                    busy = false
                }
            }
            msg?.let { (m, ok) -> Text(m, color = if (ok) C_GREEN else C_RED, fontSize = 13.sp) }
            // Quote fields are read by key and shown as text; missing keys show empty.
            quote?.let { q ->
                Text("≈ ${q.investStr("to_amount")} ${q.investStr("to")}", color = C_TXT, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                Text("1 ${q.investStr("from")} ≈ ${q.investStr("price")} ${q.investStr("to")}", color = C_TXT2, fontSize = 12.sp)
                Row {
                    investStat(this, LanguageManager.t("web3_swapPriceImpact"), "${q.investStr("price_impact")}%")
                    // The slippage label carries the chosen percent, and its value is the minimum
                    // received.
                    investStat(this, "${LanguageManager.t("web3_slippage")} $slip%", "≥ ${q.investStr("min_received")}")
                }
            }
        }

        investTitle(LanguageManager.t("web3_trendingDefi"))
        // dApps open in a chain browser, which this app does not hold.
        listOf("web3_descExDex", "web3_descBscDex", "web3_descAggregator", "web3_descLending", "web3_dappBrowser").forEach { k ->
            investCard(onClick = soon) {
                // Tapping a dApp card only shows the coming-soon note.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(LanguageManager.t(k), color = C_TXT, fontSize = 14.sp, modifier = Modifier.weight(1f)); IcoArrow(Modifier.size(14.dp))
                }
            }
        }
        Spacer(Modifier.size(24.dp))
    }
}

/**
 * Lists traders with a sort option and the user's follows. A follow form opens under one trader at
 * a time, and every change goes through act.
 */
@Composable
fun CopyTradePage(onBack: () -> Unit, showToast: (String) -> Unit) {
    // 0 traders, 1 my follows
    var tab by remember { mutableIntStateOf(0) }
    // Sort key sent with getTraders: roi, win_rate or followers.
    var sort by remember { mutableStateOf("roi") }
    // Null while loading. It stays null on failure, so the loading note remains.
    var traders by remember { mutableStateOf<List<TraderInfo>?>(null) }
    var follows by remember { mutableStateOf<List<FollowInfo>>(emptyList()) }
    // The trader whose follow form is open.
    var pick by remember { mutableIntStateOf(-1) }
    // Follow amount and multiplier are sent as text; an empty multiplier is sent as "1".
    var amount by remember { mutableStateOf("") }
    var mul by remember { mutableStateOf("1") }
    var msg by remember { mutableStateOf<Pair<String, Boolean>?>(null) }
    var version by remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()
    val loggedIn = TokenManager.isLoggedIn()

    // Keyed on sort and version, so a new sort or a successful change fetches the traders again.
    LaunchedEffect(sort, version) {
        try {
            val resp = ApiClient.cexApi.getTraders(sort)
            if (resp.code == 0 && resp.data != null) traders = resp.data.list
        } catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e) }
    }
    // Follows load only for a logged-in user, and again on every version change.
    LaunchedEffect(version) {
        if (!loggedIn) return@LaunchedEffect
        try {
            val resp = ApiClient.cexApi.getMyFollows()
            if (resp.code == 0 && resp.data != null) follows = resp.data.list
        } catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e) }
    }
    // investCall translates the keys. Success bumps version, closes the form and clears the
    // amount; a toast shows the result either way.
    fun act(ok: String, call: suspend () -> ApiResponse<*>) = scope.launch {
        val r = investCall(ok, "common_operationFailed", call)
        msg = r; if (r.second) { version++; pick = -1; amount = "" }
        showToast(r.first)
    }

    Column(Modifier.fillMaxSize().background(C_BG).verticalScroll(rememberScrollState())) {
        walletHeader(LanguageManager.t("copy_title"), onBack)
        Box(Modifier.padding(horizontal = 16.dp)) {
            // Tab keys are indices as text, turned back to Int; switching clears msg.
            investChips(listOf("0" to LanguageManager.t("copy_traders"), "1" to LanguageManager.t("copy_following")), "$tab") { tab = it.toInt(); msg = null }
        }
        // The top message shows only while no form is open, because an open form shows msg under
        // its own button.
        if (pick < 0) investMsg(msg)
        if (tab == 0) {
            Box(Modifier.padding(horizontal = 16.dp, vertical = 6.dp)) {
                investChips(listOf("roi" to "copy_roi", "win_rate" to "copy_winRate", "followers" to "copy_followers").map { it.first to LanguageManager.t(it.second) }, sort) { sort = it }
            }
            val l = traders
            // Null shows the loading note and empty shows the no-traders note; the loop below
            // draws nothing in both cases.
            if (l == null) investNote(LanguageManager.t("common_loading")) else if (l.isEmpty()) investNote(LanguageManager.t("copy_noTraders"))
            l?.forEachIndexed { i, tr ->
                investCard {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Rank follows the list order from the server, so the first trader shows
                        // as "#1".
                        Text("#${i + 1}  ${tr.name}", color = C_TXT, fontSize = 15.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                        // A trader counts as followed when any follow has its id; the follow link
                        // then gives way to a green label.
                        if (follows.any { it.traderId == tr.id }) Text(LanguageManager.t("copy_followed"), color = C_GREEN, fontSize = 13.sp)
                        else Text(LanguageManager.t("copy_follow"), color = C_BLUE, fontSize = 13.sp, fontWeight = FontWeight.Bold, modifier = Modifier.clickable {
                            // Logged out, a tap sets the login message. Otherwise it toggles this
                            // trader's form and closes any other one.
                            if (!loggedIn) msg = LanguageManager.t("common_loginToView") to false else { pick = if (pick == tr.id) -1 else tr.id; msg = null }
                        })
                    }
                    tr.description?.takeIf { it.isNotEmpty() }?.let { Text(it, color = C_TXT2, fontSize = 12.sp) }
                    Row {
                        // ROI shows with a sign and two decimals, so 12.3 gives "+12.30%", green
                        // from zero up. Win rate uses one decimal, so 55 gives "55.0%".
                        investStat(this, LanguageManager.t("copy_roi"), String.format("%+.2f%%", tr.roi), if (tr.roi >= 0) C_GREEN else C_RED)
                        investStat(this, LanguageManager.t("copy_winRate"), String.format("%.1f%%", tr.winRate))
                        investStat(this, LanguageManager.t("copy_followers"), "${tr.followers} ${LanguageManager.t("copy_people")}")
                    }
                    // PnL uses grouping and two decimals, so 12345.6 gives "12,345.60" in a locale
                    // that groups with commas.
                    Text("${LanguageManager.t("pnl_profit")} ${String.format("%,.2f", tr.totalPnl)} USDT · ${tr.tradeCount} ${LanguageManager.t("copy_openTrades")}", color = C_TXT3, fontSize = 11.sp)
                    if (pick == tr.id) {
                        investField(amount, { amount = it; msg = null }, "${LanguageManager.t("copy_followAmount")} (USDT)")
                        investField(mul, { mul = it }, LanguageManager.t("copy_multiplier"))
                        investButton(LanguageManager.t("common_confirm")) {
                            // Only a blank amount is refused here. Otherwise the follow is sent
                            // with the trader id, amount and multiplier as text.
                            if (amount.isBlank()) msg = LanguageManager.t("transfer_inputAmount") to false
                            else act("copy_followed") { ApiClient.cexApi.follow(mapOf("trader_id" to "${tr.id}", "amount" to amount.trim(), "mul" to mul.trim().ifEmpty { "1" })) }
                        }
                        investMsg(msg)
                    }
                }
            }
        } else {
            // Logged out shows the login note; the follows list is empty then, so nothing else is
            // drawn.
            if (!loggedIn) investNote(LanguageManager.t("common_loginToView")) else if (follows.isEmpty()) investNote(LanguageManager.t("common_noData"))
            follows.forEach { f ->
                investCard {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(f.traderName, color = C_TXT, fontSize = 15.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                        Text(LanguageManager.t("trade_unfollowBtn"), color = C_RED, fontSize = 13.sp, modifier = Modifier.clickable {
                            // Unfollow uses the follow's own id, not the trader's.
                            act("copy_unfollowSuccess") { ApiClient.cexApi.unfollow(f.id) }
                        })
                    }
                    Row {
                        investStat(this, LanguageManager.t("copy_copyAmount"), "${f.amount} USDT")
                        // The multiplier is shown with an x, e.g. "2x".
                        investStat(this, LanguageManager.t("copy_multiplier"), "${f.mul}x")
                    }
                }
            }
        }
    }
}

/**
 * Lists strategies and the user's subscriptions. Opening a strategy shows its detail with an
 * investment form; a successful subscribe or stop closes it and reloads.
 */
@Composable
fun StrategyPage(onBack: () -> Unit, showToast: (String) -> Unit) {
    var list by remember { mutableStateOf<List<Strategy>?>(null) }
    var subs by remember { mutableStateOf<List<StrategySubscription>>(emptyList()) }
    // Non-null shows the detail instead of the lists. It is set by open and cleared by back or a
    // successful act.
    var detail by remember { mutableStateOf<Strategy?>(null) }
    var amount by remember { mutableStateOf("") }
    var msg by remember { mutableStateOf<Pair<String, Boolean>?>(null) }
    var version by remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()
    val loggedIn = TokenManager.isLoggedIn()

    // One try fetches strategies for everyone and subscriptions only when logged in; an exception
    // in the first call skips the second.
    LaunchedEffect(version) {
        try {
            val resp = ApiClient.cexApi.getStrategies()
            if (resp.code == 0 && resp.data != null) list = resp.data
            if (loggedIn) {
                val s = ApiClient.cexApi.getMySubscriptions()
                if (s.code == 0 && s.data != null) subs = s.data
            }
        } catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e) }
    }
    // Fetches one strategy. Success opens it with an empty amount and no message; failure leaves
    // the lists and shows the error.
    fun open(id: Int) = scope.launch {
        try {
            val resp = ApiClient.cexApi.getStrategy(id)
            if (resp.code == 0 && resp.data != null) { detail = resp.data; amount = ""; msg = null }
            else msg = resp.message.ifEmpty { LanguageManager.t("common_loadFailed") } to false
        } catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e); msg = LanguageManager.t("common_loadFailed") to false }
    }
    // Success bumps version and closes the detail. The message and toast come from investCall's
    // translated pair.
    fun act(ok: String, fail: String, call: suspend () -> ApiResponse<*>) = scope.launch {
        val r = investCall(ok, fail, call)
        msg = r; if (r.second) { version++; detail = null }
        showToast(r.first)
    }
    // Formats expectedRoi with two decimals and a percent sign, so 8.5 gives "8.50%".
    val apy = { s: Strategy -> String.format("%.2f%%", s.expectedRoi) }
    // Only "grid" has a translated name; other types show as sent.
    val kind = { s: Strategy -> if (s.type == "grid") LanguageManager.t("strategy_grid") else s.type }

    Column(Modifier.fillMaxSize().background(C_BG).verticalScroll(rememberScrollState())) {
        // Back closes an open detail and clears msg first; a second back leaves the page.
        walletHeader(detail?.name ?: LanguageManager.t("strategy_title")) { if (detail != null) { detail = null; msg = null } else onBack() }
        val d = detail
        if (d != null) {
            // An unreadable minimum counts as 0.0.
            val min = d.minAmount.toDoubleOrNull() ?: 0.0
            investCard {
                Text("${kind(d)} · ${d.coin}", color = C_TXT3, fontSize = 12.sp)
                if (d.description.isNotEmpty()) Text(d.description, color = C_TXT2, fontSize = 13.sp)
                Row {
                    investStat(this, LanguageManager.t("strategy_expectedApy"), apy(d), C_GREEN)
                    investStat(this, LanguageManager.t("strategy_minInvest"), "${d.minAmount} ${d.coin}")
                }
                // The T between date and time is replaced by a space.
                if (d.createdAt.isNotEmpty()) Text("${LanguageManager.t("strategy_createdTime")} ${d.createdAt.replace('T', ' ')}", color = C_TXT3, fontSize = 11.sp)
                investField(amount, { amount = it; msg = null }, "${LanguageManager.t("strategy_investment")} (${d.coin})")
                investButton(LanguageManager.t("strategy_create")) {
                    val a = amount.trim().toDoubleOrNull()
                    // msg is set from this when: a failed check's message, or null once act has
                    // started, since act sets msg itself when it finishes.
                    msg = when {
                        !loggedIn -> LanguageManager.t("common_loginToView") to false
                        // Blank and unreadable input both fail to parse and give the input-amount
                        // message.
                        a == null -> LanguageManager.t("transfer_inputAmount") to false
                        // An amount below the minimum, such as 5 against "10", shows the minimum
                        // with the strategy's coin.
                        a < min -> "${LanguageManager.t("strategy_minInvest")} ${d.minAmount} ${d.coin}" to false
                        else -> { act("strategy_createSuccess", "strategy_createFailed") { ApiClient.cexApi.subscribeStrategy(mapOf("strategy_id" to "${d.id}", "amount" to amount.trim())) }; null }
                    }
                }
            }
            // The detail's message sits below the form card.
            investMsg(msg)
        } else {
            // In the list view the message sits at the top, e.g. the result of a stop or a failed
            // open.
            investMsg(msg)
            val l = list
            if (l == null) investNote(LanguageManager.t("common_loading")) else if (l.isEmpty()) investNote(LanguageManager.t("strategy_noStrategies"))
            l?.forEach { s ->
                investCard(onClick = { open(s.id) }) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(s.name, color = C_TXT, fontSize = 15.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                        Text(kind(s), color = C_TXT2, fontSize = 11.sp)
                    }
                    Row {
                        investStat(this, LanguageManager.t("strategy_expectedApy"), apy(s), C_GREEN)
                        investStat(this, LanguageManager.t("strategy_minInvest"), "${s.minAmount} ${s.coin}")
                    }
                }
            }
            investTitle(LanguageManager.t("strategy_mySubscriptions"))
            // Logged out shows the login note; the subscriptions list is empty then.
            if (!loggedIn) investNote(LanguageManager.t("common_loginToView")) else if (subs.isEmpty()) investNote(LanguageManager.t("common_noData"))
            subs.forEach { s ->
                val on = s.status == "active"
                investCard {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(s.strategyName, color = C_TXT, fontSize = 15.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                        // Status "active" shows as running in green; any other value shows as
                        // stopped.
                        Text(LanguageManager.t(if (on) "strategy_running" else "strategy_stopped"), color = if (on) C_GREEN else C_TXT3, fontSize = 12.sp)
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        investStat(this, LanguageManager.t("strategy_subAmount"), s.amount)
                        investStat(this, LanguageManager.t("strategy_createdTime"), s.createdAt.replace('T', ' '))
                        // The stop link appears only on active subscriptions and unsubscribes by
                        // the subscription's id.
                        if (on) Text(LanguageManager.t("strategy_stop"), color = C_RED, fontSize = 13.sp, modifier = Modifier.clickable {
                            act("strategy_stopped", "common_operationFailed") { ApiClient.cexApi.unsubscribeStrategy(s.id) }
                        })
                    }
                }
            }
            Spacer(Modifier.size(24.dp))
        }
    }
}

/**
 * A standalone option page: a header with back, then OptionContent fixed to BTCUSDT.
 */
@Composable
fun OptionPage(onBack: () -> Unit, showToast: (String) -> Unit) {
    Column(Modifier.fillMaxSize().background(C_BG)) {
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(32.dp).clickable { onBack() }, contentAlignment = Alignment.Center) { IcoArrow(Modifier.size(22.dp)) }
            Text(LanguageManager.t("option_title"), color = C_TXT, fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 12.dp))
        }
        // onLogin is null here, so a logged-out order tap only shows the login message.
        OptionContent("BTCUSDT", showToast, null)
    }
}

/** Binary options on a symbol: price, call/put with amount and expiry, stats and open positions (also the trade tab's mode 3). */
@Composable
fun OptionContent(symbol: String, showToast: (String) -> Unit, onLogin: (() -> Unit)?) {
    // remember(symbol) resets the chosen symbol when the caller passes a different one.
    var sym by remember(symbol) { mutableStateOf(symbol) }
    // Starts with the given symbol, so the chip row has one entry until the tickers load.
    var symbols by remember { mutableStateOf(listOf(symbol)) }
    var price by remember { mutableStateOf(0.0) }
    var stats by remember { mutableStateOf(OptionStatsData()) }
    var positions by remember { mutableStateOf<List<PositionItem>>(emptyList()) }
    // Available spot USDT, compared with the amount before an order is sent.
    var usdt by remember { mutableStateOf(0.0) }
    var dir by remember { mutableStateOf("call") }
    // Expiry in seconds from the chips (300, 900 or 3600), sent unchanged.
    var expiry by remember { mutableIntStateOf(300) }
    var amount by remember { mutableStateOf("") }
    // Shown in red. It is set by the checks and by order failures, and cleared on success and by
    // edits.
    var msg by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    // Key of the data effect, incremented after a successful order to reload price, stats,
    // positions and balance.
    var reload by remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()
    val api = ApiClient.cexApi
    // Runs once. USDT-quoted ticker symbols replace the chip list, which stays unchanged when none
    // are found.
    LaunchedEffect(Unit) { MarketRepository().getTickers().filter { it.quote == "USDT" }.map { it.symbol }.let { if (it.isNotEmpty()) symbols = it } }
    // Keyed on sym and reload. It fetches the price for the chosen symbol for everyone, then
    // stats, positions and balance for a logged-in user; one try, so a throw stops the later
    // calls.
    LaunchedEffect(sym, reload) {
        try {
            api.getOptionPrice(sym).let { if (it.code == 0 && it.data != null) price = it.data.price }
            if (TokenManager.isLoggedIn()) {
                api.getOptionStats().let { if (it.code == 0 && it.data != null) stats = it.data }
                api.getOptionPositions().let { if (it.code == 0 && it.data != null) positions = it.data }
                // Takes the available amount of the spot USDT row; a missing row or unreadable
                // text gives 0.0.
                api.getAssets().let { r -> if (r.code == 0 && r.data != null) usdt = r.data.find { it.accountType == "spot" && it.coin == "USDT" }?.available?.toDoubleOrNull() ?: 0.0 }
            }
        } catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e) }
    }
    // Unreadable or empty input counts as 0.0, which both the revenue line and the checks use.
    val amt = amount.toDoubleOrNull() ?: 0.0
    LazyColumn(Modifier.fillMaxSize()) {
        item {
            Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Chips drop the USDT suffix. Picking one sets sym, which relaunches the data
                    // effect.
                    symbols.forEach { s -> TradeChip(s.removeSuffix("USDT"), s == sym) { sym = s; msg = null } }
                }
                Row(verticalAlignment = Alignment.Bottom) {
                    Text("${LanguageManager.t("trade_currentPrice")} ", color = C_TXT3, fontSize = 12.sp)
                    Text(tradeNum(price, 4), color = C_TXT, fontSize = 22.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    // payoutRatio is scaled to a percent, so 0.85 shows as 85.
                    Text("${LanguageManager.t("option_payout")} ${tradeNum(stats.payoutRatio * 100, 1)}%", color = C_ORANGE, fontSize = 13.sp)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    TradeChip(LanguageManager.t("option_call"), dir == "call", Modifier.weight(1f), C_GREEN) { dir = "call" }
                    TradeChip(LanguageManager.t("option_put"), dir == "put", Modifier.weight(1f), C_RED) { dir = "put" }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    listOf(300 to "trade_period5m", 900 to "trade_period15m", 3600 to "option_expiry1h").forEach { (s, k) -> TradeChip(LanguageManager.t(k), expiry == s) { expiry = s } }
                }
                TradeField(amount, "${LanguageManager.t("option_amount")} (USDT)") { amount = it; msg = null }
                Row {
                    Text("${LanguageManager.t("trade_availableLabel")} ${tradeNum(usdt, 2)} USDT", color = C_TXT3, fontSize = 12.sp, modifier = Modifier.weight(1f))
                    // Expected revenue is amount × payoutRatio, e.g. 100 × 0.85 = 85.
                    Text("${LanguageManager.t("option_revenue")} ${tradeNum(amt * stats.payoutRatio, 2)} USDT", color = C_GREEN, fontSize = 12.sp)
                }
                msg?.let { Text(it, color = C_RED, fontSize = 13.sp) }
                // Checks run in order: session, a positive amount, then no more than the available
                // USDT. busy is set before launching, so the button is disabled at once.
                Button(onClick = {
                    if (!TokenManager.isLoggedIn()) { msg = LanguageManager.t("common_loginToView"); onLogin?.invoke(); return@Button }
                    if (amt <= 0) { msg = LanguageManager.t("trade_enterValidQty"); return@Button }
                    if (amt > usdt) { msg = LanguageManager.t("transfer_insufficient"); return@Button }
                    busy = true
                    scope.launch {
                        try {
                            // The amount is sent as a Double and the expiry as seconds in the
                            // request map.
                            val resp = api.placeOptionOrder(mapOf("symbol" to sym, "direction" to dir, "amount" to amt, "expiry" to expiry))
                            // Success clears the message and amount, toasts and bumps reload.
                            // Failure shows the server's message or the generic order failure.
                            if (resp.code == 0) { msg = null; amount = ""; showToast(LanguageManager.t("option_orderSuccessWaitSettle")); reload++ }
                            else msg = resp.message.ifEmpty { LanguageManager.t("trade_orderFailedMsg") }
                        } catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e); msg = LanguageManager.t("common_networkError") }
                        // Reached after every path, re-enabling the button.
                        busy = false
                    }
                }, enabled = !busy, modifier = Modifier.fillMaxWidth().height(46.dp), shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = if (dir == "call") C_GREEN else C_RED)) {
                    Text("${LanguageManager.t(if (dir == "call") "option_call" else "option_put")} ${sym.removeSuffix("USDT")}", color = Color.White, fontWeight = FontWeight.Bold)
                }
                // Stats are drawn only for a logged-in user.
                if (TokenManager.isLoggedIn()) Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(C_CARD).padding(12.dp)) {
                    listOf("option_winRate" to "${tradeNum(stats.winRate, 1)}%", "option_totalPnl" to tradeNum(stats.totalPnl, 2), "trade_tradeCountLabel" to "${stats.totalTrades}").forEach { (k, v) ->
                        Column(Modifier.weight(1f)) { Text(LanguageManager.t(k), color = C_TXT3, fontSize = 11.sp); Text(v, color = C_TXT, fontSize = 14.sp, fontWeight = FontWeight.Bold) }
                    }
                }
                Text(LanguageManager.t("trade_positionsTab"), color = C_TXT, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                if (positions.isEmpty()) Text(LanguageManager.t("trade_noPositions"), color = C_TXT3, fontSize = 13.sp)
            }
        }
        // One lazy item per position, after the form's single item.
        items(positions.size, key = PositionItemsKey({ (it as PositionItem).id }, positions), contentType = PositionItemsContentType(PositionItemsDefaultContentType, positions)) { i ->
            val p = positions[i]; val pc = if (p.unrealizedPnl >= 0) C_GREEN else C_RED
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp).clip(RoundedCornerShape(10.dp)).background(C_CARD).padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    // Side "call" shows green with the call label; any other side shows as put in
                    // red.
                    Text("${p.symbol} ${LanguageManager.t(if (p.side == "call") "option_call" else "option_put")}", color = if (p.side == "call") C_GREEN else C_RED, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    Text("${LanguageManager.t("option_amount")} ${p.quantity} · ${LanguageManager.t("trade_entryPrice")} ${p.entryPrice} · ${LanguageManager.t("trade_markPrice")} ${p.markPrice}", color = C_TXT2, fontSize = 11.sp)
                }
                // Non-negative PnL gets a plus sign and green; negative values carry their own
                // minus in red.
                Text((if (p.unrealizedPnl >= 0) "+" else "") + tradeNum(p.unrealizedPnl, 2), color = pc, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/**
 * A small grey section heading for the profile list.
 */
@Composable
fun profileSection(title: String) = Text(title, color = C_TXT3, fontSize = 12.sp, modifier = Modifier.padding(start = 16.dp, top = 16.dp, bottom = 4.dp))

// A tappable row: label, a value on the right, arrow.
@Composable
fun profileRow(label: String, value: String = "", color: Color = C_TXT3, onClick: () -> Unit) {
    // The whole row is the tap target; the value is drawn in its colour before the arrow.
    Row(Modifier.fillMaxWidth().clickable { onClick() }.padding(horizontal = 16.dp, vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = C_TXT, fontSize = 15.sp, modifier = Modifier.weight(1f))
        Text(value, color = color, fontSize = 13.sp)
        Text(" >", color = C_TXT3, fontSize = 13.sp)
    }
}

// The avatar image, or the nickname's first letter on a disc while there is none.
@Composable
fun profileAvatar(url: String, name: String, size: Dp) {
    // A value starting with "http" is used as given. Anything else is treated as a path on the API
    // host, so "/a.png" becomes BASE_URL + "/a.png".
    if (url.isNotEmpty()) AsyncImage(model = if (url.startsWith("http")) url else ApiClient.BASE_URL + url, contentDescription = "avatar",
        modifier = Modifier.size(size).clip(CircleShape).background(C_CARD))
    else Box(Modifier.size(size).clip(CircleShape).background(C_ORANGE), contentAlignment = Alignment.Center) {
        // The initial scales with the disc: 56dp gives about 23.3sp.
        Text(name.take(1).uppercase(), color = Color.White, fontSize = (size.value / 2.4f).sp, fontWeight = FontWeight.Bold)
    }
}

// KYC status codes of KYCData/UserInfo: 0 none, 1 pending, 2 approved, 3 rejected.
fun kycStatusText(s: Int) = when (s) { 1 -> LanguageManager.t("kyc_submittedWaitReview"); 2 -> LanguageManager.t("kyc_approved"); 3 -> LanguageManager.t("kyc_rejected"); else -> "" }
/**
 * Approved is green, rejected red, and none or pending orange.
 */
fun kycStatusColor(s: Int) = when (s) { 2 -> C_GREEN; 3 -> C_RED; else -> C_ORANGE }

/** The profile's function list: route (handled by AppRoot) and label key. */
val PROFILE_FUNCS = listOf("accountSettings" to "profile_settings", "kyc" to "kyc_title", "notifications" to "settings_notifications",
    "invite" to "invite_title", "agent" to "agent_title", "promotions" to "profile_activityCenter", "c2c" to "c2c_title", "earn" to "earn_title",
    "articles" to "profile_cexAcademy", "support" to "profile_getHelp", "chat" to "chat_title")

/**
 * Shows the user card, the function rows, a language picker and logout.
 */
@Composable
fun ProfilePage(onBack: () -> Unit, onNavigate: (String) -> Unit, showToast: (String) -> Unit) {
    var info by remember { mutableStateOf<UserInfo?>(null) }
    var showLang by remember { mutableStateOf(false) }
    val loggedIn = TokenManager.isLoggedIn()
    // Loaded once for a logged-in user; a failure toasts the server message or the load-failed
    // text.
    LaunchedEffect(Unit) {
        if (!loggedIn) return@LaunchedEffect
        try {
            val resp = ApiClient.cexApi.getProfile()
            if (resp.code == 0 && resp.data != null) info = resp.data
            else showToast(resp.message.ifEmpty { LanguageManager.t("common.loadFailed") })
        } catch (e: Exception) {
            Log.e("CEX", "error in ExtraPages.kt", e)
        }
    }
    Column(Modifier.fillMaxSize().background(C_BG)) {
        walletHeader(LanguageManager.t("profile_title"), onBack)
        Column(Modifier.verticalScroll(rememberScrollState())) {
            Row(Modifier.fillMaxWidth().padding(16.dp).background(C_CARD, RoundedCornerShape(14.dp)).padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                // Until the profile loads, the avatar shows the initial of "?".
                profileAvatar(info?.avatar ?: "", info?.nickname ?: "?", 56.dp)
                Spacer(Modifier.width(14.dp))
                // Logged out: a login prompt instead of the user's data.
                if (!loggedIn) Text(LanguageManager.t("common.login"), color = C_ORANGE, fontSize = 18.sp, fontWeight = FontWeight.Bold,
                    modifier = Modifier.clickable { onNavigate("login") })
                else info?.let { u ->
                    Column {
                        Text(u.nickname, color = C_TXT, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                        // Shows the email, or the phone when the email is empty.
                        Text(u.email.ifEmpty { u.phone }, color = C_TXT2, fontSize = 13.sp)
                        Text("UID: ${u.uid}", color = C_TXT3, fontSize = 12.sp)
                    }
                }
            }
            profileSection(LanguageManager.t("profile_commonFunctions"))
            // The KYC status defaults to 0 while the profile is missing, so the KYC row shows no
            // status text.
            PROFILE_FUNCS.forEach { (route, key) ->
                val kyc = info?.kycStatus ?: 0
                // Account settings and KYC need a session: logged out they open the login page.
                profileRow(LanguageManager.t(key), if (route == "kyc") kycStatusText(kyc) else "", kycStatusColor(kyc)) {
                    // Logged out, account settings and KYC send the user to login; every other
                    // route opens unchanged.
                    onNavigate(if (!loggedIn && (route == "kyc" || route == "accountSettings")) "login" else route)
                }
            }
            Spacer(Modifier.size(12.dp))
            // The current language code, used to name and mark the chosen entry.
            val cur = LanguageManager.currentLanguage.value
            // Shows the current language's native name, or its code when it is not in the
            // supported list; tapping toggles the list.
            profileRow(LanguageManager.t("settings_language"), LanguageManager.supportedLanguages.find { it.code == cur }?.nativeName ?: cur) { showLang = !showLang }
            // Picking a language applies it through setLanguage and closes the list; the current
            // one is orange with a check mark.
            if (showLang) LanguageManager.supportedLanguages.forEach { l ->
                Row(Modifier.fillMaxWidth().clickable { LanguageManager.setLanguage(l.code); showLang = false }.padding(horizontal = 32.dp, vertical = 12.dp)) {
                    Text(l.nativeName, color = if (l.code == cur) C_ORANGE else C_TXT, fontSize = 14.sp, modifier = Modifier.weight(1f))
                    if (l.code == cur) Text("✓", color = C_ORANGE, fontSize = 14.sp)
                }
            }
            // Logout is offered only with a session. It clears TokenManager, shows a toast and
            // leaves the page.
            if (loggedIn) Text(LanguageManager.t("profile_logout"), color = C_RED, fontSize = 15.sp, fontWeight = FontWeight.Medium,
                modifier = Modifier.fillMaxWidth().padding(16.dp).background(C_CARD, RoundedCornerShape(10.dp)).clickable {
                    TokenManager.clear()
                    showToast(LanguageManager.t("login_logoutSuccess"))
                    onBack()
                }.padding(14.dp))
        }
    }
}

/**
 * Shows the KYC status, or the submit form when there is none or a rejection is being redone.
 */
@Composable
fun KYCPage(onBack: () -> Unit, showToast: (String) -> Unit) {
    var data by remember { mutableStateOf<KYCData?>(null) }
    var ver by remember { mutableIntStateOf(0) }
    // A rejected submission shows its reason until the user chooses to resubmit.
    var resubmit by remember { mutableStateOf(false) }
    var name by remember { mutableStateOf("") }
    // The ID type sent with the form: "id_card" or "passport".
    var idType by remember { mutableStateOf("id_card") }
    var idNo by remember { mutableStateOf("") }
    var msg by remember { mutableStateOf("") }
    var submitting by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Keyed on ver, so a successful submit fetches the status again.
    LaunchedEffect(ver) {
        try {
            val resp = ApiClient.cexApi.getKYCStatus()
            // A failure leaves data null, so neither the status nor the form is drawn, only the
            // message.
            if (resp.code == 0 && resp.data != null) data = resp.data
            else msg = resp.message.ifEmpty { LanguageManager.t("common.loadFailed") }
        } catch (e: Exception) {
            Log.e("CEX", "error in ExtraPages.kt", e)
            msg = LanguageManager.t("common.networkError")
        }
    }
    Column(Modifier.fillMaxSize().background(C_BG)) {
        walletHeader(LanguageManager.t("kyc_title"), onBack)
        Column(Modifier.verticalScroll(rememberScrollState())) {
            val d = data
            // The status card shows for pending (1), approved (2), and rejected (3) until resubmit
            // is chosen. Any other status, such as 0, shows the form.
            if (d != null && (d.kycStatus == 1 || d.kycStatus == 2 || (d.kycStatus == 3 && !resubmit))) {
                Column(Modifier.fillMaxWidth().padding(16.dp).background(C_CARD, RoundedCornerShape(14.dp)).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(kycStatusText(d.kycStatus), color = kycStatusColor(d.kycStatus), fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    if (d.kycFullName.isNotEmpty()) Text("${LanguageManager.t("kyc_fullName")}: ${d.kycFullName}", color = C_TXT2, fontSize = 14.sp)
                    if (d.kycSubmittedAt.isNotEmpty()) Text("${LanguageManager.t("kyc_submittedAt")}: ${d.kycSubmittedAt.replace('T', ' ')}", color = C_TXT2, fontSize = 14.sp)
                    if (d.kycStatus == 3) {
                        Text("${LanguageManager.t("kyc_reason")}: ${d.kycRejectReason}", color = C_RED, fontSize = 14.sp)
                        // Switches to the form and clears the message; the rejection stays in data
                        // until the next fetch.
                        Button(onClick = { resubmit = true; msg = "" }, colors = ButtonDefaults.buttonColors(containerColor = C_ORANGE)) { Text(LanguageManager.t("kyc_resubmit")) }
                    }
                }
            } else if (d != null) Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text(LanguageManager.t("kyc_fullName")) }, singleLine = true)
                Text(LanguageManager.t("kyc_idType"), color = C_TXT3, fontSize = 12.sp)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Chips for the two ID types; the selected one is orange.
                    listOf("id_card" to "kyc_idCard", "passport" to "kyc_passport").forEach { (k, v) ->
                        Text(LanguageManager.t(v), color = if (idType == k) Color.White else C_TXT, fontSize = 14.sp,
                            modifier = Modifier.clip(RoundedCornerShape(8.dp)).background(if (idType == k) C_ORANGE else C_CARD).clickable { idType = k }.padding(horizontal = 14.dp, vertical = 8.dp))
                    }
                }
                OutlinedTextField(idNo, { idNo = it }, Modifier.fillMaxWidth(), label = { Text(LanguageManager.t("kyc_idNumber")) }, singleLine = true)
                // Disabled and labelled as submitting while a submit runs.
                Button(onClick = {
                    // Fields are checked in order; the first empty one shows its message.
                    msg = when { name.isBlank() -> LanguageManager.t("kyc_enterFullName"); idNo.isBlank() -> LanguageManager.t("kyc_enterIdCard"); else -> "" }
                    if (msg.isEmpty()) scope.launch {
                        submitting = true
                        try {
                            val resp = ApiClient.cexApi.submitKYC(mapOf("full_name" to name.trim(), "id_type" to idType, "id_number" to idNo.trim()))
                            // Success shows the message, toasts it, clears resubmit and bumps ver,
                            // so the fetched status decides the view again.
                            if (resp.code == 0) { msg = LanguageManager.t("kyc_submitSuccess"); showToast(msg); resubmit = false; ver++ }
                            else msg = resp.message.ifEmpty { LanguageManager.t("common.operationFailed") }
                        } catch (e: Exception) {
                            Log.e("CEX", "error in ExtraPages.kt", e)
                            msg = LanguageManager.t("common.networkError")
                        }
                        // Runs after every path, re-enabling the button.
                        submitting = false
                    }
                }, enabled = !submitting, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = C_ORANGE)) {
                    Text(LanguageManager.t(if (submitting) "common_submitting" else "kyc_submit"))
                }
            }
            // Success and errors share this orange line.
            if (msg.isNotEmpty()) Text(msg, color = C_ORANGE, fontSize = 14.sp, modifier = Modifier.padding(16.dp))
        }
    }
}

/** Networks each coin is deposited and withdrawn on (no API lists them; the stand-in's seed-wallet.json has the same pairs). */
val WALLET_CHAINS = linkedMapOf("USDT" to listOf("TRC20", "ERC20", "BEP20"), "BTC" to listOf("BTC"), "ETH" to listOf("ERC20"),
    "SOL" to listOf("SOL"), "TRX" to listOf("TRC20"))

// Header with a back control, shared by the sub pages.
@Composable
fun walletHeader(title: String, onBack: () -> Unit) {
    // A back control, then the title in bold.
    Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        // The back box carries a translated content description for screen readers.
        Box(Modifier.size(32.dp).semantics { contentDescription = LanguageManager.t("common_back") }.clickable { onBack() }, contentAlignment = Alignment.Center) {
            IcoArrow(Modifier.size(22.dp))
        }
        Spacer(Modifier.width(12.dp))
        Text(title, color = C_TXT, fontSize = 20.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * A small grey label above a section.
 */
@Composable
fun walletLabel(text: String) = Text(text, color = C_TXT3, fontSize = 12.sp, modifier = Modifier.padding(start = 16.dp, top = 12.dp, bottom = 6.dp))

// One history row: amount, details, status (green when done, red when refused).
@Composable
fun walletRecord(amount: String, detail: String, time: String, status: String, statusText: String) {
    Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 3.dp), shape = RoundedCornerShape(10.dp), colors = CardDefaults.cardColors(containerColor = C_CARD)) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(amount, color = C_TXT, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                Text(detail, color = C_TXT2, fontSize = 11.sp, maxLines = 1)
                Text(time, color = C_TXT3, fontSize = 11.sp)
            }
            // completed is green, failed or rejected red, anything else orange.
            Text(statusText, fontSize = 12.sp, color = when (status) { "completed" -> C_GREEN; "failed", "rejected" -> C_RED; else -> C_ORANGE })
        }
    }
}

// The status text of a deposit or withdrawal ("deposit_status_pending"), or the raw status when it has none.
fun walletStatus(kind: String, s: String) = "${kind}_status_$s".let { k -> LanguageManager.t(k).takeIf { it != k } ?: s }

// The spot balance rows of the user (empty on failure).
suspend fun walletSpot(): List<AccountBalance> = try {
    val resp = ApiClient.cexApi.getAssets()
    // Keeps only rows whose accountType is "spot"; rows of other account types are dropped.
    if (resp.code == 0 && resp.data != null) resp.data.filter { it.accountType == "spot" } else emptyList()
} catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e); emptyList() }

/**
 * Shows the deposit address for the chosen coin and network, the spot balance and the deposit
 * history.
 */
@Composable
fun DepositPage(onBack: () -> Unit, showToast: (String) -> Unit, onNavigate: (String) -> Unit) {
    var coin by remember { mutableStateOf("USDT") }
    // Starts with USDT's first network from WALLET_CHAINS.
    var chain by remember { mutableStateOf(WALLET_CHAINS.getValue("USDT").first()) }
    var addr by remember { mutableStateOf<DepositAddress?>(null) }
    // Error text for the address request; null when there is none.
    var addrErr by remember { mutableStateOf<String?>(null) }
    var deposits by remember { mutableStateOf<List<DepositLog>>(emptyList()) }
    var spot by remember { mutableStateOf<List<AccountBalance>>(emptyList()) }
    var msg by remember { mutableStateOf<String?>(null) }
    val clipboard = LocalClipboardManager.current
    val loggedIn = TokenManager.isLoggedIn()

    // The address of the chosen coin and network: the server keeps one per user, coin and network.
    LaunchedEffect(coin, chain) {
        // Logged out, no address is requested.
        if (!loggedIn) return@LaunchedEffect
        // Cleared before each fetch, so the card shows loading rather than the previous pair's
        // address.
        addr = null; addrErr = null; msg = null
        try {
            // Requests the address for the current coin and network pair.
            val resp = ApiClient.cexApi.getDepositAddress(mapOf("coin" to coin, "chain" to chain))
            if (resp.code == 0 && resp.data != null) addr = resp.data
            else addrErr = resp.message.ifEmpty { LanguageManager.t("deposit_getAddressFailed") }
        } catch (e: Exception) {
            Log.e("CEX", "error in ExtraPages.kt", e); addrErr = LanguageManager.t("deposit_getAddressFailed")
        }
    }
    // History and balance
    LaunchedEffect(Unit) {
        // History and balance load once. walletSpot returns an empty list on failure.
        if (!loggedIn) return@LaunchedEffect
        spot = walletSpot()
        try {
            val resp = ApiClient.cexApi.getDeposits()
            if (resp.code == 0 && resp.data != null) deposits = resp.data.list
        } catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e) }
    }

    Column(Modifier.fillMaxSize().background(C_BG).verticalScroll(rememberScrollState())) {
        walletHeader(LanguageManager.t("deposit_title"), onBack)
        // Logged out, only a login button is shown below the header.
        if (!loggedIn) { TextButton(onClick = { onNavigate("login") }, Modifier.padding(horizontal = 8.dp)) { Text(LanguageManager.t("common.login")) }; return@Column }
        walletLabel(LanguageManager.t("deposit_selectCoin"))
        // Picking a coin also resets the network to that coin's first one, so the network chips
        // below always include the chosen network and the address effect runs for the new pair.
        investChips(WALLET_CHAINS.keys.map { it to it }, coin, 16.dp) { coin = it; chain = WALLET_CHAINS.getValue(it).first() }
        walletLabel(LanguageManager.t("deposit_selectNetwork"))
        // Network chips come from the chosen coin's list.
        investChips(WALLET_CHAINS.getValue(coin).map { it to it }, chain, 16.dp) { chain = it }
        Spacer(Modifier.height(12.dp))
        Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp), shape = RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(containerColor = C_CARD)) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("$coin · ${LanguageManager.t("deposit_network")} $chain", color = C_TXT3, fontSize = 12.sp)
                val a = addr
                when {
                    a != null -> {
                        Text(a.address, color = C_TXT, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                        // Copies the address, shows a green note and a toast.
                        Button(onClick = {
                            clipboard.setText(AnnotatedString(a.address))
                            msg = LanguageManager.t("deposit_addressCopied"); showToast(msg!!)
                        }, shape = RoundedCornerShape(10.dp), colors = ButtonDefaults.buttonColors(containerColor = C_TXT)) {
                            Text(LanguageManager.t("deposit_copyAddress"), color = Color.White, fontSize = 13.sp)
                        }
                    }
                    // Shown when the address request failed.
                    addrErr != null -> Text(addrErr!!, color = C_RED, fontSize = 13.sp)
                    else -> Text(LanguageManager.t("common.loading"), color = C_TXT3, fontSize = 13.sp)
                }
                // The copy note, cleared by the next coin or network change.
                msg?.let { Text(it, color = C_GREEN, fontSize = 12.sp) }
            }
        }
        // Warning: only this coin on this network
        Text(LanguageManager.t("deposit_onlySupport").format(coin, chain) + " " + LanguageManager.t("deposit_warningOtherCoins"),
            color = C_ORANGE, fontSize = 12.sp, modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp))
        // The available spot amount of the chosen coin, "0" when it is not held.
        Text("${LanguageManager.t("assets_available")}: ${spot.find { it.coin == coin }?.available ?: "0"} $coin", color = C_TXT2, fontSize = 13.sp,
            modifier = Modifier.padding(horizontal = 16.dp))
        walletLabel(LanguageManager.t("deposit_history"))
        if (deposits.isEmpty()) Text(LanguageManager.t("common.noData"), color = C_TXT3, fontSize = 13.sp, modifier = Modifier.padding(horizontal = 16.dp))
        // Deposit rows: the amount with a plus, the network and address, and the status text from
        // walletStatus.
        deposits.forEach { d -> walletRecord("+${d.amount} ${d.coin}", "${d.chain} · ${d.address}", d.createdAt, d.status, walletStatus("deposit", d.status)) }
        Spacer(Modifier.height(24.dp))
    }
}

/**
 * A withdraw form for coin, network, address and amount, with spot balance and history. Success
 * reloads both.
 */
@Composable
fun WithdrawPage(onBack: () -> Unit, showToast: (String) -> Unit, onNavigate: (String) -> Unit) {
    var coin by remember { mutableStateOf("USDT") }
    var chain by remember { mutableStateOf(WALLET_CHAINS.getValue("USDT").first()) }
    var address by remember { mutableStateOf("") }
    var amount by remember { mutableStateOf("") }
    var spot by remember { mutableStateOf<List<AccountBalance>>(emptyList()) }
    var records by remember { mutableStateOf<List<WithdrawLog>>(emptyList()) }
    var msg by remember { mutableStateOf<Pair<String, Boolean>?>(null) }
    var submitting by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val loggedIn = TokenManager.isLoggedIn()

    // Refreshes balance and history together. It is called on entry and after a successful
    // request.
    suspend fun reload() {
        spot = walletSpot()
        try {
            val resp = ApiClient.cexApi.getWithdraws()
            if (resp.code == 0 && resp.data != null) records = resp.data.list
        } catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e) }
    }
    LaunchedEffect(Unit) { if (loggedIn) reload() }
    // The available amount as text for the chosen coin, "0" when it is not held.
    val avail = spot.find { it.coin == coin }?.available ?: "0"

    Column(Modifier.fillMaxSize().background(C_BG).verticalScroll(rememberScrollState())) {
        walletHeader(LanguageManager.t("withdraw_title"), onBack)
        if (!loggedIn) { TextButton(onClick = { onNavigate("login") }, Modifier.padding(horizontal = 8.dp)) { Text(LanguageManager.t("common.login")) }; return@Column }
        walletLabel(LanguageManager.t("deposit_selectCoin"))
        // A new coin resets the network, amount and message.
        investChips(WALLET_CHAINS.keys.map { it to it }, coin, 16.dp) { coin = it; chain = WALLET_CHAINS.getValue(it).first(); amount = ""; msg = null }
        walletLabel(LanguageManager.t("deposit_selectNetwork"))
        // A network change keeps the typed address and amount.
        investChips(WALLET_CHAINS.getValue(coin).map { it to it }, chain, 16.dp) { chain = it }
        walletLabel(LanguageManager.t("withdraw_address"))
        OutlinedTextField(address, { address = it; msg = null }, Modifier.fillMaxWidth().padding(horizontal = 16.dp), singleLine = true,
            placeholder = { Text(LanguageManager.t("withdraw_enterAddress"), color = C_TXT3) })
        walletLabel("${LanguageManager.t("assets_logAmount")} · ${LanguageManager.t("assets_available")}: $avail $coin")
        // The trailing All fills the field with the available amount text.
        OutlinedTextField(amount, { amount = it; msg = null }, Modifier.fillMaxWidth().padding(horizontal = 16.dp), singleLine = true,
            placeholder = { Text(LanguageManager.t("withdraw_enterAmount"), color = C_TXT3) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            trailingIcon = { Text(LanguageManager.t("common_all"), color = C_TXT, fontSize = 12.sp, modifier = Modifier.clickable { amount = avail }.padding(8.dp)) })
        msg?.let { (m, ok) -> Text(m, color = if (ok) C_GREEN else C_RED, fontSize = 13.sp, modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) }
        // Checks run in order: address, a positive amount, then no more than available. busy is
        // set only after they pass.
        Button(
            onClick = {
                val amt = amount.toDoubleOrNull()
                msg = when {
                    address.isBlank() -> LanguageManager.t("withdraw_enterAddress") to false
                    amt == null || amt <= 0 -> LanguageManager.t("withdraw_enterAmount") to false
                    // For example, 150 against an available "100" is refused.
                    amt > (avail.toDoubleOrNull() ?: 0.0) -> LanguageManager.t("transfer_insufficient") to false
                    else -> null
                }
                if (msg != null) return@Button
                submitting = true
                scope.launch {
                    try {
                        // The address is trimmed; the amount is sent as typed.
                        val resp = ApiClient.cexApi.requestWithdraw(mapOf("coin" to coin, "chain" to chain, "address" to address.trim(), "amount" to amount))
                        if (resp.code == 0) {
                            // Success clears address and amount and reloads balance and history.
                            msg = LanguageManager.t("withdraw_submittedPending") to true; address = ""; amount = ""
                            reload()
                        } else msg = resp.message.ifEmpty { LanguageManager.t("withdraw_withdrawFailed") } to false
                    } catch (e: Exception) {
                        Log.e("CEX", "error in ExtraPages.kt", e); msg = LanguageManager.t("withdraw_withdrawFailed") to false
                    }
                    // Every outcome toasts its message.
                    msg?.let { showToast(it.first) }
                    submitting = false
                }
            },
            enabled = !submitting, modifier = Modifier.fillMaxWidth().padding(16.dp).height(48.dp), shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = C_GREEN)
        ) { Text(LanguageManager.t(if (submitting) "common.submitting" else "withdraw_confirm"), color = Color.White, fontSize = 15.sp) }
        walletLabel(LanguageManager.t("withdraw_history"))
        // Empty history shows the no-data note; the loop below then draws nothing.
        if (records.isEmpty()) Text(LanguageManager.t("common.noData"), color = C_TXT3, fontSize = 13.sp, modifier = Modifier.padding(horizontal = 16.dp))
        // Withdrawal rows: the amount with a minus, the network, destination and fee, and the
        // status from walletStatus.
        records.forEach { w ->
            walletRecord("-${w.amount} ${w.coin}", "${w.chain} · ${w.toAddress} · ${LanguageManager.t("assetLog_fee")} ${w.fee}",
                w.createdAt, w.status, walletStatus("withdraw", w.status))
        }
        Spacer(Modifier.height(24.dp))
    }
}
