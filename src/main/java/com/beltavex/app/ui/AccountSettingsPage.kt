/*
 * Shows the account settings page: avatar, nickname, password and two-factor sign-in.
 * AccountSettingsPage keeps every piece of state in remembered MutableState objects and hands them
 * to helpers: saveNickname, changePassword, updateTwoFA, the nickname card and the avatar sheet.
 * These helpers run in the page's coroutine scope and write back into the same states. The profile
 * and the preset avatars load once when the page enters composition. Messages pass through a local
 * toast that also stores them in msg, which is shown at the foot of the page and inside the
 * password dialog.
 */
package com.beltavex.app.ui

import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.beltavex.app.data.LanguageManager
import com.beltavex.app.data.api.ApiClient
import com.beltavex.app.data.api.TokenManager
import com.beltavex.app.data.model.PresetAvatar
import kotlinx.coroutines.launch

// Sends the new nickname (updateProfile) and keeps it in the session; an empty one only shows its message.
suspend fun saveNickname(showToast: (String) -> Unit, saving: MutableState<Boolean>, nicknameInput: MutableState<String>, nickname: MutableState<String>, editNickname: MutableState<Boolean>) {
    // The input is trimmed first, so "  abc  " is saved as "abc" and an all-space entry counts as
    // empty. In the empty case saving is never set.
    val name = nicknameInput.value.trim()
    if (name.isEmpty()) { showToast(LanguageManager.t("accountSettings_enterNewNickname")); return }
    saving.value = true
    try {
        val resp = ApiClient.cexApi.updateProfile(mapOf("nickname" to name))
        // Code 0 means success. The shown nickname and the stored session both take the new name,
        // and the edit field closes. Otherwise the server's message is shown, or a generic failure
        // text when that message is empty.
        if (resp.code == 0) {
            nickname.value = name; TokenManager.userNickname = name; editNickname.value = false
            showToast(LanguageManager.t("profile_nicknameSaved"))
        } else showToast(resp.message.ifEmpty { LanguageManager.t("accountSettings_modifyFailed") })
    } catch (e: Exception) {
        Log.e("CEX", "error in AccountSettingsPage.kt", e)
        showToast(LanguageManager.t("accountSettings_modifyFailed"))
    }
    // Reached after a success, a server error or a caught exception, so the submitting label does
    // not stay on.
    saving.value = false
}

@Composable
fun accountSettingsSaveButtonContent(saving: MutableState<Boolean>) {
    // The label switches to the submitting text while saving is true.
    Text(LanguageManager.t(if (saving.value) "common_submitting" else "common_save"), color = Color.White, fontSize = 14.sp)
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AccountSettingsPage(onBack: () -> Unit, showToast: (String) -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Messages also show on the page: AppRoot draws toasts only on the tab layout.
    val msg = remember { mutableStateOf("") }
    // Remembered once, so every helper gets the same lambda. Each message is stored in msg and
    // also passed on to showToast.
    val toast = remember { { m: String -> msg.value = m; showToast(m) } }
    val avatarUrl = remember { mutableStateOf("") }
    val nickname = remember { mutableStateOf("") }
    val nicknameInput = remember { mutableStateOf("") }
    val editNickname = remember { mutableStateOf(false) }
    val savingNickname = remember { mutableStateOf(false) }
    val presetAvatars = remember { mutableStateOf<List<PresetAvatar>>(emptyList()) }
    val uploading = remember { mutableStateOf(false) }
    val showAvatarPicker = remember { mutableStateOf(false) }
    val showPasswordDialog = remember { mutableStateOf(false) }
    val oldPassword = remember { mutableStateOf("") }
    val newPassword = remember { mutableStateOf("") }
    val show2FADialog = remember { mutableStateOf(false) }
    // "verify" after setup2FA gave a secret, "disable" while 2FA is on
    val twoFAStep = remember { mutableStateOf("") }
    val twoFASecret = remember { mutableStateOf("") }
    val twoFAOtpauth = remember { mutableStateOf("") }
    val twoFACode = remember { mutableStateOf("") }
    val twoFAEnabled = remember { mutableStateOf(false) }
    val twoFAMsg = remember { mutableStateOf("") }
    val twoFALoading = remember { mutableStateOf(false) }
    // A cancelled pick delivers null and does nothing. A picked image is uploaded in the page's
    // scope, which ends when the page leaves composition.
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) scope.launch { uploadAvatarFromUri(ctx, uri, toast, uploading, showAvatarPicker, avatarUrl) }
    }
    // Runs once per entry into composition. A failed profile response shows its message and still
    // lets the preset avatars load, but an exception from getProfile skips them.
    LaunchedEffect(Unit) {
        try {
            val resp = ApiClient.cexApi.getProfile()
            if (resp.code == 0 && resp.data != null) {
                // The comparison with true makes a missing (null) flag count as off.
                avatarUrl.value = resp.data.avatar; nickname.value = resp.data.nickname; twoFAEnabled.value = resp.data.is2faEnabled == true
            } else msg.value = resp.message.ifEmpty { LanguageManager.t("common.loadFailed") }
            val av = ApiClient.cexApi.getPresetAvatars()
            if (av.code == 0 && av.data != null) presetAvatars.value = av.data
        } catch (e: Exception) {
            Log.e("CEX", "error in AccountSettingsPage.kt", e)
        }
    }
    Column(Modifier.fillMaxSize().background(C_BG)) {
        walletHeader(LanguageManager.t("profile_settings"), onBack)
        Column(Modifier.verticalScroll(rememberScrollState())) {
            Row(Modifier.fillMaxWidth().clickable { showAvatarPicker.value = true }.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(LanguageManager.t("profile_avatar"), color = C_TXT, fontSize = 15.sp, fontWeight = FontWeight.Medium, modifier = Modifier.weight(1f))
                Text(LanguageManager.t(if (uploading.value) "common_loading" else "accountSettings_tapToSelectAvatar"), color = C_TXT3, fontSize = 13.sp)
                Spacer(Modifier.width(8.dp))
                profileAvatar(avatarUrl.value, nickname.value, 40.dp)
            }
            // The card is a class whose invoke() is called through with(), which gives it this
            // Column's scope.
            with(AccountSettingsNicknameCard(editNickname, scope, toast, nicknameInput, savingNickname, nickname)) { invoke() }
            // The card's save button is off while the field is blank; this says why.
            if (editNickname.value && nicknameInput.value.isBlank())
                Text(LanguageManager.t("accountSettings_enterNewNickname"), color = C_RED, fontSize = 12.sp, modifier = Modifier.padding(horizontal = 16.dp))
            profileSection(LanguageManager.t("profile_security"))
            // msg is cleared first because the password dialog also shows msg. Without this, an
            // earlier page message would appear inside the dialog.
            profileRow(LanguageManager.t("profile_changePassword")) { msg.value = ""; showPasswordDialog.value = true }
            profileRow(LanguageManager.t("profile_twofaSetupTitle"), LanguageManager.t(if (twoFAEnabled.value) "profile_twofaEnabled" else "profile_twofaDisabled"),
                if (twoFAEnabled.value) C_GREEN else C_TXT3) {
                // Code, message and secret are reset on each open, so nothing carries over from an
                // earlier attempt. The step is chosen from the current state, and only the
                // "verify" path fetches a new secret below.
                twoFACode.value = ""; twoFAMsg.value = ""; twoFASecret.value = ""; show2FADialog.value = true
                twoFAStep.value = if (twoFAEnabled.value) "disable" else "verify"
                // A new secret for each setup; it turns on only with a right code (updateTwoFA).
                if (!twoFAEnabled.value) scope.launch {
                    try {
                        val resp = ApiClient.cexApi.setup2FA()
                        if (resp.code == 0 && resp.data != null) { twoFASecret.value = resp.data.secret; twoFAOtpauth.value = resp.data.otpauth }
                        else twoFAMsg.value = resp.message.ifEmpty { LanguageManager.t("common.operationFailed") }
                    } catch (e: Exception) {
                        Log.e("CEX", "error in AccountSettingsPage.kt", e)
                        // A thrown call leaves the secret empty, so the dialog keeps its
                        // generating text and shows this error under the code field.
                        twoFAMsg.value = LanguageManager.t("common.networkError")
                    }
                }
            }
            // Page-level messages, such as a failed profile load, appear at the end of the
            // scrolling column.
            if (msg.value.isNotEmpty()) Text(msg.value, color = C_ORANGE, fontSize = 14.sp, modifier = Modifier.padding(16.dp))
        }
    }
    // The sheet is shown while showAvatarPicker is true. Its content gets that same state, the
    // picker launcher and the upload states.
    if (showAvatarPicker.value) ModalBottomSheet(onDismissRequest = { showAvatarPicker.value = false }, containerColor = C_BG) {
        with(AccountSettingsAvatarContent(imagePicker, presetAvatars, ctx, scope, toast, avatarUrl, uploading, showAvatarPicker)) { invoke() }
    }
    // Both password fields must be non-empty before changePassword is launched. The fields are not
    // cleared on close, so reopening the dialog shows the earlier entry.
    if (showPasswordDialog.value) AlertDialog(
        onDismissRequest = { showPasswordDialog.value = false }, containerColor = C_BG,
        title = { Text(LanguageManager.t("profile_changePassword"), color = C_TXT) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(oldPassword.value, { oldPassword.value = it }, label = { Text(LanguageManager.t("profile_oldPassword")) },
                    singleLine = true, visualTransformation = PasswordVisualTransformation())
                OutlinedTextField(newPassword.value, { newPassword.value = it }, label = { Text(LanguageManager.t("profile_newPassword")) },
                    placeholder = { Text(LanguageManager.t("accountSettings_newPasswordHint")) }, singleLine = true, visualTransformation = PasswordVisualTransformation())
                if (msg.value.isNotEmpty()) Text(msg.value, color = C_RED, fontSize = 13.sp)
            }
        },
        confirmButton = {
            TextButton(onClick = {
                if (oldPassword.value.isEmpty() || newPassword.value.isEmpty()) msg.value = LanguageManager.t("profile_fillAllFields")
                else scope.launch { changePassword(toast, oldPassword, newPassword, showPasswordDialog) }
            }) { Text(LanguageManager.t("accountSettings_confirmChange"), color = C_ORANGE) }
        },
        dismissButton = { TextButton(onClick = { showPasswordDialog.value = false }) { Text(LanguageManager.t("common_back"), color = C_TXT3) } })
    if (show2FADialog.value) AlertDialog(
        onDismissRequest = { show2FADialog.value = false }, containerColor = C_BG,
        title = { Text(LanguageManager.t("profile_twofaSetupTitle"), color = C_TXT) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The dialog body has three forms: a hint when disabling, a waiting text until
                // setup2FA returns a secret, and then the secret and otpauth text inside a
                // SelectionContainer so they can be copied.
                if (twoFAStep.value == "disable") Text(LanguageManager.t("profile_twofaDisableHint"), color = C_TXT2, fontSize = 14.sp)
                else if (twoFASecret.value.isEmpty()) Text(LanguageManager.t("profile_twofaGenerating"), color = C_TXT3, fontSize = 14.sp)
                else {
                    Text(LanguageManager.t("login_twofaSetupGuide"), color = C_TXT2, fontSize = 13.sp)
                    SelectionContainer { Column {
                        Text(twoFASecret.value, color = C_TXT, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                        Text(twoFAOtpauth.value, color = C_TXT3, fontSize = 11.sp)
                    } }
                }
                // Keeps digits only, at most six, so pasting "12 34-5678" gives "123456".
                OutlinedTextField(twoFACode.value, { twoFACode.value = it.filter(Char::isDigit).take(6) }, placeholder = { Text(LanguageManager.t("profile_twofaCodePlaceholder")) },
                    singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
                // The confirm button below is enabled only with exactly six digits and no request
                // running. twoFALoading is set before updateTwoFA is launched, so a second tap
                // finds the button disabled.
                if (twoFAMsg.value.isNotEmpty()) Text(twoFAMsg.value, color = C_RED, fontSize = 13.sp)
            }
        },
        confirmButton = {
            TextButton(enabled = twoFACode.value.length == 6 && !twoFALoading.value, onClick = {
                twoFALoading.value = true
                scope.launch { updateTwoFA(toast, twoFAStep, twoFASecret, twoFACode, twoFAEnabled, twoFAMsg, show2FADialog, twoFALoading) }
            }) { Text(LanguageManager.t(if (twoFAStep.value == "disable") "login_confirmUnbind" else "profile_twofaConfirmEnable"), color = C_ORANGE) }
        },
        dismissButton = { TextButton(onClick = { show2FADialog.value = false }) { Text(LanguageManager.t("common_back"), color = C_TXT3) } })
}
