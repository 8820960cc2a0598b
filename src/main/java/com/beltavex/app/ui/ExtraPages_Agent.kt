package com.beltavex.app.ui

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.beltavex.app.data.LanguageManager
import com.beltavex.app.data.api.ApiClient
import com.beltavex.app.data.api.TokenManager
import com.beltavex.app.data.model.AgentCommission
import com.beltavex.app.data.model.AgentInfo
import com.beltavex.app.data.model.AgentInvitee
import com.beltavex.app.data.model.InviteStats
import com.beltavex.app.data.model.Invitee
import com.beltavex.app.data.model.LeaderboardEntry
import kotlinx.coroutines.launch

// Pieces shared by the agent and invite pages.
@Composable
fun agentHeader(title: String, onBack: () -> Unit) = Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
    Box(Modifier.size(32.dp).clickable { onBack() }, contentAlignment = Alignment.Center) { IcoArrow(Modifier.size(22.dp)) }
    Spacer(Modifier.width(12.dp))
    Text(title, color = C_TXT, fontSize = 20.sp, fontWeight = FontWeight.Bold)
}

@Composable
fun agentCard(content: @Composable ColumnScope.() -> Unit) = Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
    shape = RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(containerColor = C_CARD)) {
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp), content = content)
}

@Composable
fun agentTitle(text: String) = Text(text, color = C_TXT, fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 12.dp))

@Composable
fun agentNote(text: String, color: Color = C_TXT3) = Text(text, color = color, fontSize = 13.sp, modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp))

// One labelled figure sharing a row's width.
@Composable
fun agentStat(scope: RowScope, label: String, value: String) = with(scope) {
    Column(Modifier.weight(1f)) { Text(label, color = C_TXT3, fontSize = 11.sp); Text(value, color = C_TXT, fontSize = 15.sp, fontWeight = FontWeight.Medium) }
}

// A list row: title and sub line on the left, value and its note on the right.
@Composable
fun agentRow(title: String, sub: String, value: String, note: String = "", noteColor: Color = C_TXT3) =
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(title, color = C_TXT, fontSize = 14.sp, fontWeight = FontWeight.Medium)
            if (sub.isNotEmpty()) Text(sub, color = C_TXT3, fontSize = 11.sp)
        }
        Column(horizontalAlignment = Alignment.End) {
            Text(value, color = C_TXT, fontSize = 14.sp)
            if (note.isNotEmpty()) Text(note, color = noteColor, fontSize = 11.sp)
        }
    }

@Composable
fun agentButton(text: String, enabled: Boolean = true, onClick: () -> Unit) = Button(onClick, Modifier.fillMaxWidth(), enabled = enabled,
    shape = RoundedCornerShape(10.dp), colors = ButtonDefaults.buttonColors(containerColor = C_TXT)) { Text(text, color = Color.White) }

fun agentTime(s: String) = s.replace('T', ' ').take(16)

@Composable
fun AgentPage(onBack: () -> Unit, showToast: (String) -> Unit) {
    var info by remember { mutableStateOf<AgentInfo?>(null) }
    var invitees by remember { mutableStateOf<List<AgentInvitee>>(emptyList()) }
    var comms by remember { mutableStateOf<List<AgentCommission>>(emptyList()) }
    var amount by remember { mutableStateOf("") }
    // the withdraw result, shown under its button (true: success)
    var msg by remember { mutableStateOf<Pair<String, Boolean>?>(null) }
    var busy by remember { mutableStateOf(false) }
    var reload by remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()
    val loggedIn = TokenManager.isLoggedIn()

    LaunchedEffect(reload) {
        if (!loggedIn) return@LaunchedEffect
        try {
            val resp = ApiClient.cexApi.getAgentInfo()
            if (resp.code == 0 && resp.data != null) info = resp.data
            if (info?.isAgent == 1) {
                val inv = ApiClient.cexApi.getAgentInvitees()
                if (inv.code == 0 && inv.data != null) invitees = inv.data
                val c = ApiClient.cexApi.getAgentCommissions()
                if (c.code == 0 && c.data != null) comms = c.data
            }
        } catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e) }
    }

    Column(Modifier.fillMaxSize().background(C_BG).verticalScroll(rememberScrollState())) {
        agentHeader(LanguageManager.t("agent_title"), onBack)
        val a = info
        when {
            !loggedIn -> agentNote(LanguageManager.t("common_loginToView"))
            a == null -> agentNote(LanguageManager.t("common_loading"))
            a.isAgent != 1 -> agentNote(LanguageManager.t("agent_noAgentInfo"))
            else -> {
                agentTitle(LanguageManager.t("agent_overview"))
                agentCard {
                    Row { agentStat(this, LanguageManager.t("agent_level"), "${a.agentLevel}"); agentStat(this, LanguageManager.t("invite_myCode"), a.inviteCode) }
                    Row { agentStat(this, LanguageManager.t("invite_count"), "${a.inviteeCount}"); agentStat(this, LanguageManager.t("agent_totalCommission"), "${a.totalCommission} USDT") }
                    Text(LanguageManager.t("agent_withdrawableBalance"), color = C_TXT3, fontSize = 11.sp)
                    Text("${a.agentBalance} USDT", color = C_TXT, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                }
                agentTitle(LanguageManager.t("agent_withdrawCommission"))
                agentCard {
                    OutlinedTextField(amount, { amount = it; msg = null }, Modifier.fillMaxWidth(), singleLine = true, label = { Text(LanguageManager.t("assets_logAmount"), color = C_TXT3) },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
                    agentButton(LanguageManager.t("agent_withdraw"), !busy) {
                        val v = amount.toDoubleOrNull()
                        if (v == null || v <= 0) { msg = LanguageManager.t("agent_enterAmount") to false; return@agentButton }
                        busy = true
                        scope.launch {
                            try {
                                val resp = ApiClient.cexApi.agentWithdraw(mapOf("amount" to v))
                                if (resp.code == 0) { msg = LanguageManager.t("agent_withdrawSubmitted") to true; showToast(LanguageManager.t("agent_withdrawSubmitted")); amount = ""; reload++ }
                                else resp.message.ifEmpty { LanguageManager.t("agent_withdrawFailed") }.let { msg = it to false; showToast(it) }
                            } catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e); msg = LanguageManager.t("agent_withdrawFailed") to false }
                            busy = false
                        }
                    }
                    msg?.let { (m, ok) -> Text(m, color = if (ok) C_GREEN else C_RED, fontSize = 13.sp) }
                }
                agentTitle(LanguageManager.t("invite_invited"))
                if (invitees.isEmpty()) agentNote(LanguageManager.t("agent_noInvitees"))
                else agentCard { invitees.forEach { agentRow(it.email, "", agentTime(it.createdAt)) } }
                agentTitle(LanguageManager.t("agent_commissionLog"))
                if (comms.isEmpty()) agentNote(LanguageManager.t("agent_noCommissionLog"))
                else agentCard { comms.forEach { agentRow(it.remark, agentTime(it.createdAt), "+${it.amount} USDT", "", C_GREEN) } }
            }
        }
    }
}

@Composable
fun InviteFriendsPage(onBack: () -> Unit, showToast: (String) -> Unit) {
    val clip = LocalClipboardManager.current
    var cfg by remember { mutableStateOf<InviteStats?>(null) }
    var stats by remember { mutableStateOf<InviteStats?>(null) }
    var list by remember { mutableStateOf<List<Invitee>?>(null) }
    var board by remember { mutableStateOf<List<LeaderboardEntry>>(emptyList()) }
    var copied by remember { mutableStateOf(false) }
    val loggedIn = TokenManager.isLoggedIn()
    val usdt = { s: String -> "$s USDT" }
    val people = { n: Int -> "$n ${LanguageManager.t("invite_peopleUnit")}" }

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
        agentHeader(LanguageManager.t("invite_title"), onBack)
        val s = stats
        when {
            !loggedIn -> agentNote(LanguageManager.t("common_loginToView"))
            s == null -> agentNote(LanguageManager.t("common_loading"))
            else -> agentCard {
                Text(LanguageManager.t("invite_myCode"), color = C_TXT3, fontSize = 11.sp)
                Text(s.code, color = C_TXT, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                Text(s.inviteUrl, color = C_TXT2, fontSize = 12.sp)
                agentButton(LanguageManager.t("invite_copyLink")) { clip.setText(AnnotatedString(s.inviteUrl)); copied = true; showToast(LanguageManager.t("invite_linkCopied")) }
                if (copied) Text(LanguageManager.t("invite_linkCopied"), color = C_GREEN, fontSize = 13.sp)
                Row {
                    agentStat(this, LanguageManager.t("invite_totalInvite"), people(s.totalCount))
                    agentStat(this, LanguageManager.t("invite_validCount"), people(s.validCount))
                    agentStat(this, LanguageManager.t("invite_totalReward"), usdt(s.totalReward))
                }
            }
        }
        // the rules: a friend is valid once its trade volume reaches the minimum, which pays the reward
        cfg?.let { c ->
            agentTitle(LanguageManager.t("invite_rebate"))
            agentCard {
                agentRow(LanguageManager.t("invite_rewardPerFriend"), "", usdt(c.rewardAmount))
                agentRow(LanguageManager.t("invite_friendTradeVolume"), "", "≥ " + usdt(c.minTradeAmount))
            }
        }
        list?.let { l ->
            agentTitle(LanguageManager.t("invite_invited"))
            if (l.isEmpty()) agentNote(LanguageManager.t("invite_noInvites"))
            else agentCard {
                l.forEach { i ->
                    agentRow(i.nickname.ifEmpty { i.email }, "${i.email} · ${agentTime(i.createdAt)}", "${LanguageManager.t("invite_tradeVolume")} ${usdt(i.tradeVolume)}",
                        if (i.isValid == 1) LanguageManager.t("invite_valid") else LanguageManager.t("invite_pendingActivation"), if (i.isValid == 1) C_GREEN else C_ORANGE)
                }
            }
        }
        agentTitle(LanguageManager.t("invite_leaderboard"))
        if (board.isEmpty()) agentNote(LanguageManager.t("common_noData"))
        else agentCard {
            board.forEachIndexed { n, e ->
                agentRow("${n + 1}. ${e.nickname}", "${LanguageManager.t("invite_totalInvite")} ${e.totalCount} · ${LanguageManager.t("invite_validCount")} ${e.validCount}", usdt(e.totalReward))
            }
        }
    }
}
