package com.beltavex.app.ui

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.beltavex.app.data.LanguageManager
import com.beltavex.app.data.api.ApiClient
import com.beltavex.app.data.api.TokenManager
import com.beltavex.app.data.model.KYCData
import com.beltavex.app.data.model.UserInfo
import kotlinx.coroutines.launch

// Header with a back control, shared by the profile pages.
@Composable
fun profileHeader(title: String, onBack: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(32.dp).semantics { contentDescription = LanguageManager.t("common_back") }.clickable { onBack() }, contentAlignment = Alignment.Center) {
            IcoArrow(Modifier.size(22.dp))
        }
        Spacer(Modifier.width(12.dp))
        Text(title, color = C_TXT, fontSize = 20.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun profileSection(title: String) = Text(title, color = C_TXT3, fontSize = 12.sp, modifier = Modifier.padding(start = 16.dp, top = 16.dp, bottom = 4.dp))

// A tappable row: label, a value on the right, arrow.
@Composable
fun profileRow(label: String, value: String = "", color: Color = C_TXT3, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable { onClick() }.padding(horizontal = 16.dp, vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = C_TXT, fontSize = 15.sp, modifier = Modifier.weight(1f))
        Text(value, color = color, fontSize = 13.sp)
        Text(" >", color = C_TXT3, fontSize = 13.sp)
    }
}

// The avatar image, or the nickname's first letter on a disc while there is none.
@Composable
fun profileAvatar(url: String, name: String, size: Dp) {
    if (url.isNotEmpty()) AsyncImage(model = if (url.startsWith("http")) url else ApiClient.BASE_URL + url, contentDescription = "avatar",
        modifier = Modifier.size(size).clip(CircleShape).background(C_CARD))
    else Box(Modifier.size(size).clip(CircleShape).background(C_ORANGE), contentAlignment = Alignment.Center) {
        Text(name.take(1).uppercase(), color = Color.White, fontSize = (size.value / 2.4f).sp, fontWeight = FontWeight.Bold)
    }
}

// KYC status codes of KYCData/UserInfo: 0 none, 1 pending, 2 approved, 3 rejected.
fun kycStatusText(s: Int) = when (s) { 1 -> LanguageManager.t("kyc_submittedWaitReview"); 2 -> LanguageManager.t("kyc_approved"); 3 -> LanguageManager.t("kyc_rejected"); else -> "" }
fun kycStatusColor(s: Int) = when (s) { 2 -> C_GREEN; 3 -> C_RED; else -> C_ORANGE }

/** The profile's function list: route (handled by AppRoot) and label key. */
val PROFILE_FUNCS = listOf("accountSettings" to "profile_settings", "kyc" to "kyc_title", "notifications" to "settings_notifications",
    "invite" to "invite_title", "agent" to "agent_title", "promotions" to "profile_activityCenter", "c2c" to "c2c_title", "earn" to "earn_title",
    "articles" to "profile_cexAcademy", "support" to "profile_getHelp", "chat" to "chat_title")

@Composable
fun ProfilePage(onBack: () -> Unit, onNavigate: (String) -> Unit, showToast: (String) -> Unit) {
    var info by remember { mutableStateOf<UserInfo?>(null) }
    var showLang by remember { mutableStateOf(false) }
    val loggedIn = TokenManager.isLoggedIn()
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
        profileHeader(LanguageManager.t("profile_title"), onBack)
        Column(Modifier.verticalScroll(rememberScrollState())) {
            Row(Modifier.fillMaxWidth().padding(16.dp).background(C_CARD, RoundedCornerShape(14.dp)).padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                profileAvatar(info?.avatar ?: "", info?.nickname ?: "?", 56.dp)
                Spacer(Modifier.width(14.dp))
                // Logged out: a login prompt instead of the user's data.
                if (!loggedIn) Text(LanguageManager.t("common.login"), color = C_ORANGE, fontSize = 18.sp, fontWeight = FontWeight.Bold,
                    modifier = Modifier.clickable { onNavigate("login") })
                else info?.let { u ->
                    Column {
                        Text(u.nickname, color = C_TXT, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                        Text(u.email.ifEmpty { u.phone }, color = C_TXT2, fontSize = 13.sp)
                        Text("UID: ${u.uid}", color = C_TXT3, fontSize = 12.sp)
                    }
                }
            }
            profileSection(LanguageManager.t("profile_commonFunctions"))
            PROFILE_FUNCS.forEach { (route, key) ->
                val kyc = info?.kycStatus ?: 0
                // Account settings and KYC need a session: logged out they open the login page.
                profileRow(LanguageManager.t(key), if (route == "kyc") kycStatusText(kyc) else "", kycStatusColor(kyc)) {
                    onNavigate(if (!loggedIn && (route == "kyc" || route == "accountSettings")) "login" else route)
                }
            }
            Spacer(Modifier.size(12.dp))
            val cur = LanguageManager.currentLanguage.value
            profileRow(LanguageManager.t("settings_language"), LanguageManager.supportedLanguages.find { it.code == cur }?.nativeName ?: cur) { showLang = !showLang }
            if (showLang) LanguageManager.supportedLanguages.forEach { l ->
                Row(Modifier.fillMaxWidth().clickable { LanguageManager.setLanguage(l.code); showLang = false }.padding(horizontal = 32.dp, vertical = 12.dp)) {
                    Text(l.nativeName, color = if (l.code == cur) C_ORANGE else C_TXT, fontSize = 14.sp, modifier = Modifier.weight(1f))
                    if (l.code == cur) Text("✓", color = C_ORANGE, fontSize = 14.sp)
                }
            }
            if (loggedIn) Text(LanguageManager.t("profile_logout"), color = C_RED, fontSize = 15.sp, fontWeight = FontWeight.Medium,
                modifier = Modifier.fillMaxWidth().padding(16.dp).background(C_CARD, RoundedCornerShape(10.dp)).clickable {
                    TokenManager.clear()
                    showToast(LanguageManager.t("login_logoutSuccess"))
                    onBack()
                }.padding(14.dp))
        }
    }
}

@Composable
fun KYCPage(onBack: () -> Unit, showToast: (String) -> Unit) {
    var data by remember { mutableStateOf<KYCData?>(null) }
    var ver by remember { mutableIntStateOf(0) }
    // A rejected submission shows its reason until the user chooses to resubmit.
    var resubmit by remember { mutableStateOf(false) }
    var name by remember { mutableStateOf("") }
    var idType by remember { mutableStateOf("id_card") }
    var idNo by remember { mutableStateOf("") }
    var msg by remember { mutableStateOf("") }
    var submitting by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    LaunchedEffect(ver) {
        try {
            val resp = ApiClient.cexApi.getKYCStatus()
            if (resp.code == 0 && resp.data != null) data = resp.data
            else msg = resp.message.ifEmpty { LanguageManager.t("common.loadFailed") }
        } catch (e: Exception) {
            Log.e("CEX", "error in ExtraPages.kt", e)
            msg = LanguageManager.t("common.networkError")
        }
    }
    Column(Modifier.fillMaxSize().background(C_BG)) {
        profileHeader(LanguageManager.t("kyc_title"), onBack)
        Column(Modifier.verticalScroll(rememberScrollState())) {
            val d = data
            if (d != null && (d.kycStatus == 1 || d.kycStatus == 2 || (d.kycStatus == 3 && !resubmit))) {
                Column(Modifier.fillMaxWidth().padding(16.dp).background(C_CARD, RoundedCornerShape(14.dp)).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(kycStatusText(d.kycStatus), color = kycStatusColor(d.kycStatus), fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    if (d.kycFullName.isNotEmpty()) Text("${LanguageManager.t("kyc_fullName")}: ${d.kycFullName}", color = C_TXT2, fontSize = 14.sp)
                    if (d.kycSubmittedAt.isNotEmpty()) Text("${LanguageManager.t("kyc_submittedAt")}: ${d.kycSubmittedAt.replace('T', ' ')}", color = C_TXT2, fontSize = 14.sp)
                    if (d.kycStatus == 3) {
                        Text("${LanguageManager.t("kyc_reason")}: ${d.kycRejectReason}", color = C_RED, fontSize = 14.sp)
                        Button(onClick = { resubmit = true; msg = "" }, colors = ButtonDefaults.buttonColors(containerColor = C_ORANGE)) { Text(LanguageManager.t("kyc_resubmit")) }
                    }
                }
            } else if (d != null) Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text(LanguageManager.t("kyc_fullName")) }, singleLine = true)
                Text(LanguageManager.t("kyc_idType"), color = C_TXT3, fontSize = 12.sp)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    listOf("id_card" to "kyc_idCard", "passport" to "kyc_passport").forEach { (k, v) ->
                        Text(LanguageManager.t(v), color = if (idType == k) Color.White else C_TXT, fontSize = 14.sp,
                            modifier = Modifier.clip(RoundedCornerShape(8.dp)).background(if (idType == k) C_ORANGE else C_CARD).clickable { idType = k }.padding(horizontal = 14.dp, vertical = 8.dp))
                    }
                }
                OutlinedTextField(idNo, { idNo = it }, Modifier.fillMaxWidth(), label = { Text(LanguageManager.t("kyc_idNumber")) }, singleLine = true)
                Button(onClick = {
                    // Fields are checked in order; the first empty one shows its message.
                    msg = when { name.isBlank() -> LanguageManager.t("kyc_enterFullName"); idNo.isBlank() -> LanguageManager.t("kyc_enterIdCard"); else -> "" }
                    if (msg.isEmpty()) scope.launch {
                        submitting = true
                        try {
                            val resp = ApiClient.cexApi.submitKYC(mapOf("full_name" to name.trim(), "id_type" to idType, "id_number" to idNo.trim()))
                            if (resp.code == 0) { msg = LanguageManager.t("kyc_submitSuccess"); showToast(msg); resubmit = false; ver++ }
                            else msg = resp.message.ifEmpty { LanguageManager.t("common.operationFailed") }
                        } catch (e: Exception) {
                            Log.e("CEX", "error in ExtraPages.kt", e)
                            msg = LanguageManager.t("common.networkError")
                        }
                        submitting = false
                    }
                }, enabled = !submitting, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = C_ORANGE)) {
                    Text(LanguageManager.t(if (submitting) "common_submitting" else "kyc_submit"))
                }
            }
            if (msg.isNotEmpty()) Text(msg, color = C_ORANGE, fontSize = 14.sp, modifier = Modifier.padding(16.dp))
        }
    }
}
