package com.beltavex.app.ui

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.beltavex.app.data.LanguageManager
import com.beltavex.app.data.api.ApiClient
import com.beltavex.app.data.api.MarkReadRequest
import com.beltavex.app.data.api.TokenManager
import com.beltavex.app.data.model.Notification
import com.beltavex.app.data.model.Promotion
import com.beltavex.app.data.model.PromotionItem
import com.google.gson.Gson
import kotlinx.coroutines.launch

// Pieces of the promotions, notifications, articles and support pages (they also use the invest* pieces).
fun infoDate(s: String) = s.replace('T', ' ').take(16)
fun Map<String, Any>.infoId() = (this["id"] as? Number)?.toInt() ?: 0

@Composable
fun infoField(value: String, onChange: (String) -> Unit, label: String, lines: Int = 1) =
    OutlinedTextField(value, onChange, Modifier.fillMaxWidth(), singleLine = lines == 1, minLines = lines, label = { Text(label, color = C_TXT3) })

// An article with its content (getArticleDetail).
@Composable
fun infoArticle(id: Int, onBack: () -> Unit) {
    var a by remember { mutableStateOf<Map<String, Any>?>(null) }
    var err by remember { mutableStateOf("") }
    LaunchedEffect(id) {
        try {
            val resp = ApiClient.cexApi.getArticleDetail(id)
            if (resp.code == 0 && resp.data != null) a = resp.data else err = resp.message.ifEmpty { LanguageManager.t("common_loadFailed") }
        } catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e); err = LanguageManager.t("common_loadFailed") }
    }
    Column(Modifier.fillMaxSize().background(C_BG).verticalScroll(rememberScrollState())) {
        investHeader(LanguageManager.t("help_articleDetail"), onBack)
        val x = a
        if (x == null) investNote(err.ifEmpty { LanguageManager.t("common_loading") }) else {
            investTitle(x.investStr("title"))
            investNote(infoDate(x.investStr("created_at")))
            Text(x.investStr("content").ifEmpty { LanguageManager.t("help_noContent") }, color = C_TXT, fontSize = 15.sp, lineHeight = 22.sp, modifier = Modifier.padding(horizontal = 16.dp))
        }
    }
}

// The help articles (getArticles); null while loading, [err] when it failed.
@Composable
fun infoArticles(onLoaded: (List<Map<String, Any>>?, String) -> Unit) = LaunchedEffect(Unit) {
    try {
        val resp = ApiClient.cexApi.getArticles()
        if (resp.code == 0 && resp.data != null) onLoaded(resp.data, "") else onLoaded(null, resp.message.ifEmpty { LanguageManager.t("common_loadFailed") })
    } catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e); onLoaded(null, LanguageManager.t("common_loadFailed")) }
}

@Composable
fun PromotionsPage(onBack: () -> Unit, onNavigate: (String) -> Unit, showToast: (String) -> Unit) {
    var list by remember { mutableStateOf<List<PromotionItem>?>(null) }
    var err by remember { mutableStateOf("") }
    var tab by remember { mutableStateOf("active") }
    var open by remember { mutableStateOf<PromotionItem?>(null) }
    var detail by remember { mutableStateOf<Promotion?>(null) }
    val status = { s: String -> LanguageManager.t(if (s == "ended") "promotions_ended" else "promotions_active") }

    LaunchedEffect(Unit) {
        try {
            val resp = ApiClient.cexApi.getActivePromotions()
            if (resp.code == 0 && resp.data != null) list = resp.data else err = resp.message.ifEmpty { LanguageManager.t("common_loadFailed") }
        } catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e); err = LanguageManager.t("common_loadFailed") }
    }
    val o = open
    if (o != null) {
        LaunchedEffect(o.id) {
            detail = null
            try {
                val resp = ApiClient.cexApi.getPromotion(o.id.toInt())
                if (resp.code == 0 && resp.data != null) detail = resp.data else showToast(resp.message.ifEmpty { LanguageManager.t("common_loadFailed") })
            } catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e) }
        }
        // the detail's fields once loaded, the list item's until then
        val d = detail ?: Promotion(title = o.title, description = o.description, startDate = o.startDate, endDate = o.endDate, status = o.status)
        Column(Modifier.fillMaxSize().background(C_BG).verticalScroll(rememberScrollState())) {
            investHeader(LanguageManager.t("profile_activityCenter")) { open = null }
            investCard {
                Text(d.title, color = C_TXT, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                Text("${LanguageManager.t("promotions_eventTime")}: ${infoDate(d.startDate)} ~ ${infoDate(d.endDate)}", color = C_TXT2, fontSize = 12.sp)
                Text("${LanguageManager.t("promotions_status")}: ${status(d.status)}", color = if (d.status == "ended") C_TXT3 else C_GREEN, fontSize = 12.sp)
                Text(d.description, color = C_TXT, fontSize = 14.sp, lineHeight = 21.sp)
            }
            // link_url is a route of the app's sub pages
            if (o.linkUrl.isNotEmpty() && d.status != "ended") Box(Modifier.padding(16.dp)) { investButton(LanguageManager.t("explore_viewDetails")) { onNavigate(o.linkUrl) } }
        }
        return
    }
    Column(Modifier.fillMaxSize().background(C_BG).verticalScroll(rememberScrollState())) {
        investHeader(LanguageManager.t("profile_activityCenter"), onBack)
        Box(Modifier.padding(horizontal = 16.dp)) { investChips(listOf("active" to LanguageManager.t("promotions_active"), "ended" to LanguageManager.t("promotions_ended")), tab) { tab = it } }
        val l = list?.filter { (it.status == "ended") == (tab == "ended") }
        when {
            l == null -> investNote(err.ifEmpty { LanguageManager.t("common_loading") })
            l.isEmpty() -> investNote(LanguageManager.t("promotions_empty"))
            else -> l.forEach { p -> investCard({ open = p }) {
                Text(p.title, color = C_TXT, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                Text(p.description, color = C_TXT2, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                Row { Text("${infoDate(p.startDate)} ~ ${infoDate(p.endDate)}", color = C_TXT3, fontSize = 11.sp, modifier = Modifier.weight(1f))
                    Text(status(p.status), color = if (p.status == "ended") C_TXT3 else C_GREEN, fontSize = 11.sp) }
            } }
        }
    }
}

@Composable
fun NotificationsPage(onBack: () -> Unit, showToast: (String) -> Unit) {
    var list by remember { mutableStateOf<List<Notification>?>(null) }
    var unread by remember { mutableIntStateOf(0) }
    var ver by remember { mutableIntStateOf(0) }
    var open by remember { mutableIntStateOf(-1) }
    val scope = rememberCoroutineScope()
    val loggedIn = TokenManager.isLoggedIn()

    LaunchedEffect(ver) {
        if (!loggedIn) return@LaunchedEffect
        try {
            val resp = ApiClient.cexApi.getNotifications(1, 100)
            if (resp.code == 0 && resp.data != null) list = Gson().run { fromJson<List<Notification>>(toJson(resp.data), OrbitNotificationListType().type) }
            else showToast(resp.message.ifEmpty { LanguageManager.t("common_loadFailed") })
            val u = ApiClient.cexApi.getUnreadCount()
            if (u.code == 0 && u.data != null) unread = ((u.data as? Map<*, *>)?.get("count") as? Number)?.toInt() ?: 0
        } catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e) }
    }
    val read = { body: MarkReadRequest -> scope.launch {
        try {
            val resp = ApiClient.cexApi.markRead(body)
            if (resp.code == 0) ver++ else showToast(resp.message.ifEmpty { LanguageManager.t("common_operationFailed") })
        } catch (e: Exception) { Log.e("CEX", "error in ExtraPages.kt", e) }
    } }

    Column(Modifier.fillMaxSize().background(C_BG).verticalScroll(rememberScrollState())) {
        investHeader(LanguageManager.t("settings_notifications"), onBack)
        val l = list
        if (!loggedIn) { investNote(LanguageManager.t("common_loginToView")); return@Column }
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("${LanguageManager.t("notif_unread")} $unread", color = C_TXT2, fontSize = 13.sp, modifier = Modifier.weight(1f))
            if (unread > 0) Text(LanguageManager.t("orbit_notif_markRead"), color = C_BLUE, fontSize = 13.sp, modifier = Modifier.clickable { read(MarkReadRequest(all = true)) })
        }
        when {
            l == null -> investNote(LanguageManager.t("common_loading"))
            l.isEmpty() -> investNote(LanguageManager.t("orbit_notif_noNotifications"))
            // opening one shows all its text and marks it read
            else -> l.forEach { n -> investCard({ open = if (open == n.id) -1 else n.id; if (!n.isRead) read(MarkReadRequest(ids = listOf(n.id))) }) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(n.title, color = C_TXT, fontSize = 15.sp, fontWeight = if (n.isRead) FontWeight.Normal else FontWeight.Bold, modifier = Modifier.weight(1f))
                    if (!n.isRead) Text(LanguageManager.t("notif_unread"), color = C_RED, fontSize = 11.sp)
                }
                Text(n.content, color = C_TXT2, fontSize = 13.sp, maxLines = if (open == n.id) Int.MAX_VALUE else 1, overflow = TextOverflow.Ellipsis)
                Text(infoDate(n.createdAt), color = C_TXT3, fontSize = 11.sp)
            } }
        }
    }
}

@Composable
fun ArticlesPage(onBack: () -> Unit, showToast: (String) -> Unit) {
    var list by remember { mutableStateOf<List<Map<String, Any>>?>(null) }
    var err by remember { mutableStateOf("") }
    var cat by remember { mutableStateOf("") }
    var open by remember { mutableIntStateOf(0) }
    infoArticles { l, e -> list = l; err = e }
    if (open > 0) { infoArticle(open) { open = 0 }; return }
    Column(Modifier.fillMaxSize().background(C_BG).verticalScroll(rememberScrollState())) {
        investHeader(LanguageManager.t("help_title"), onBack)
        Box(Modifier.padding(horizontal = 16.dp)) {
            investChips(listOf("" to LanguageManager.t("common_all"), "faq" to LanguageManager.t("help_faq"), "guide" to LanguageManager.t("help_guide")), cat) { cat = it }
        }
        val l = list?.filter { cat.isEmpty() || it.investStr("category") == cat }
        when {
            l == null -> investNote(err.ifEmpty { LanguageManager.t("common_loading") })
            l.isEmpty() -> investNote(LanguageManager.t("help_noArticles"))
            else -> l.forEach { a -> investCard({ open = a.infoId() }) {
                Text(a.investStr("title"), color = C_TXT, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                Text(a.investStr("summary"), color = C_TXT2, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                Text(infoDate(a.investStr("created_at")), color = C_TXT3, fontSize = 11.sp)
            } }
        }
    }
}

@Composable
fun SupportPage(onBack: () -> Unit, showToast: (String) -> Unit) {
    var faq by remember { mutableStateOf<List<Map<String, Any>>?>(null) }
    var err by remember { mutableStateOf("") }
    var open by remember { mutableIntStateOf(0) }
    var chat by remember { mutableStateOf(false) }
    var subject by remember { mutableStateOf("") }
    var content by remember { mutableStateOf("") }
    var contact by remember { mutableStateOf(TokenManager.userEmail) }
    var note by remember { mutableStateOf<Pair<String, Boolean>?>(null) }
    var msg by remember { mutableStateOf<Pair<String, Boolean>?>(null) }
    var busy by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // common problems are the help center's FAQ articles
    infoArticles { l, e -> faq = l?.filter { it.investStr("category") == "faq" }; err = e }
    if (chat) { ChatPage(onBack = { chat = false }, showToast = showToast); return }
    if (open > 0) { infoArticle(open) { open = 0 }; return }

    Column(Modifier.fillMaxSize().background(C_BG).verticalScroll(rememberScrollState())) {
        investHeader(LanguageManager.t("help_contactSupport"), onBack)
        investTitle(LanguageManager.t("support_commonProblems"))
        val f = faq
        when {
            f == null -> investNote(err.ifEmpty { LanguageManager.t("common_loading") })
            f.isEmpty() -> investNote(LanguageManager.t("help_noArticles"))
            else -> f.forEach { a -> investCard({ open = a.infoId() }) { Text(a.investStr("title"), color = C_TXT, fontSize = 14.sp) } }
        }
        // contact: the support chat (it needs a session)
        investCard({ if (TokenManager.isLoggedIn()) chat = true else note = LanguageManager.t("common_loginToView") to false }) {
            Text(LanguageManager.t("chat_title"), color = C_TXT, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        }
        investMsg(note)
        investTitle(LanguageManager.t("support_newTicket"))
        investCard {
            infoField(subject, { subject = it }, LanguageManager.t("support_feedbackTitle"))
            infoField(content, { content = it }, LanguageManager.t("support_feedbackDesc"), 4)
            infoField(contact, { contact = it }, LanguageManager.t("support_contact"))
            investMsg(msg)
            investButton(LanguageManager.t(if (busy) "common_submitting" else "help_submitTicket"), !busy) {
                val e = when { subject.isBlank() -> "support_enterTitle"; content.isBlank() -> "support_enterDesc"; contact.isBlank() -> "support_enterContact"; else -> "" }
                if (e.isNotEmpty()) msg = LanguageManager.t(e) to false else scope.launch {
                    busy = true
                    msg = investCall("support_ticketSubmitted", "common_operationFailed") {
                        ApiClient.cexApi.submitSupportTicket(mapOf("subject" to subject.trim(), "content" to content.trim(), "contact" to contact.trim()))
                    }
                    if (msg?.second == true) { subject = ""; content = "" }
                    busy = false
                }
            }
        }
    }
}
