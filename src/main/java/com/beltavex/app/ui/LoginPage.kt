/*
 * Renders the login and registration screen and drives a multi-step sign-in. The form step
 * collects an email or phone number and a password. If login fails with a 2FA or verification
 * exception, the screen switches to a code step, and the next submit repeats the login with that
 * code. All state is remembered Compose state inside LoginPage. submit validates locally and then
 * calls AuthRepository on the composition's coroutine scope. sendCode requests a login code and
 * starts a 60-second countdown that a LaunchedEffect ticks down. Register modes are fetched on
 * entry and decide which tabs appear, and LoginCountryPicker edits the shared country state from a
 * dialog.
 */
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.beltavex.app.data.LanguageManager
import com.beltavex.app.data.api.ApiClient
import com.beltavex.app.data.model.RegisterModesResponse
import com.beltavex.app.data.repository.AuthRepository
import com.beltavex.app.data.repository.Require2FAException
import com.beltavex.app.data.repository.RequireVerifyException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Country codes with dialling prefixes; the first six are the popular regions.
private const val LOGIN_COUNTRIES = "cn:86,hk:852,tw:886,sg:65,us:1,jp:81,kr:82,mo:853,vn:84,th:66,my:60,in:91,gb:44,de:49,fr:33,ru:7,ca:1,au:61,br:55,ar:54,tr:90,ie:353,dz:213,al:355,af:93"

/**
 * Parses LOGIN_COUNTRIES in list order. The first entry (cn, +86) becomes the default selection,
 * and the first six form the picker's popular section. Every entry must have the form code:prefix,
 * because destructuring a part without a colon throws. The name comes from the key "country_" plus
 * the lowercase code.
 */
internal fun loginCountries() = LOGIN_COUNTRIES.split(",").map {
    // Each uppercase letter is offset from 'A' into the regional-indicator block that starts at
    // U+1F1E6. For "JP", J is 9 and P is 15, which gives U+1F1EF and U+1F1F5. The list holds only
    // letter codes, so every offset falls within A–Z.
    val (c, p) = it.split(":"); val cc = c.uppercase()
    // The flag is the pair of regional-indicator letters of the code.
    Country(cc, LanguageManager.t("country_$c"), cc.map { ch -> String(Character.toChars(0x1F1E6 + (ch - 'A'))) }.joinToString(""), "+$p")
}

/**
 * onBack leaves the screen and is called only from the form step. onLoginSuccess takes no
 * arguments and runs after either a successful login or a successful registration.
 */
@Composable
fun LoginPage(onBack: () -> Unit, onLoginSuccess: () -> Unit) {
    // The repository and all form state are remembered for this composition only, so the form
    // starts empty each time the screen enters composition again.
    val repo = remember { AuthRepository() }
    val scope = rememberCoroutineScope()
    val isRegister = remember { mutableStateOf(false) }
    val phoneTab = remember { mutableStateOf(false) }
    // Holds a default RegisterModesResponse until the fetch below replaces it. The tab filter
    // reads its emailEnabled and phoneEnabled flags.
    val modes = remember { mutableStateOf(RegisterModesResponse()) }
    val countries = remember { loginCountries() }
    val country = remember { mutableStateOf(countries.first()) }
    val showPicker = remember { mutableStateOf(false) }
    val account = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val showPw = remember { mutableStateOf(false) }
    val invite = remember { mutableStateOf("") }
    val agree = remember { mutableStateOf(false) }
    // 0 the form, 2 the 2FA code, 3 the verify code (the server's answer codes)
    val step = remember { mutableIntStateOf(0) }
    // The two codes are kept in separate states so they never overwrite each other. Login always
    // sends both, and a code that was never typed goes as an empty string.
    val twofa = remember { mutableStateOf("") }
    val vcode = remember { mutableStateOf("") }
    // Seconds left before another code may be sent; 0 means sending is allowed.
    val countdown = remember { mutableIntStateOf(0) }
    // error appears in red under the fields. info holds the server's message that is shown above
    // the code field.
    val error = remember { mutableStateOf<String?>(null) }
    val info = remember { mutableStateOf<String?>(null) }
    // Disables the submit button while a request runs. It is reset before the result is examined,
    // on success and on failure alike.
    val busy = remember { mutableStateOf(false) }

    // Runs once per entry. On a non-zero code or an exception the defaults stay and the email tab
    // stays selected. Phone is preselected only when email is disabled and phone is enabled.
    LaunchedEffect(Unit) {
        try {
            val resp = ApiClient.cexApi.getRegisterModes()
            if (resp.code == 0 && resp.data != null) {
                modes.value = resp.data
                if (!resp.data.emailEnabled && resp.data.phoneEnabled) phoneTab.value = true
            }
        } catch (e: Exception) {
            Log.e("CEX", "error in LoginPage.kt", e)
        }
    }
    // The effect is keyed on the value, so each decrement restarts it. Setting 60 therefore counts
    // down once per second until the guard fails at 0 and the chain stops.
    LaunchedEffect(countdown.intValue) { if (countdown.intValue > 0) { delay(1000); countdown.intValue-- } }

    // The account as the server sees it. In phone mode the dialling prefix is joined to the number
    // with no separator, so "+852" and "91234567" become "+85291234567". Email mode uses the
    // trimmed text. The value is recomputed on each recomposition, so submit and sendCode read the
    // current input.
    val fullAccount = account.value.trim().let { if (phoneTab.value) country.value.phone + it else it }

    // Validates the current step, then either registers or logs in. The order of the when branches
    // matters: in a code step only the six-digit check runs, and the form checks are skipped.
    fun submit() {
        error.value = null
        val acc = account.value.trim()
        // Step 2 checks the 2FA field, and any other step checks the verify field; on step 0 the
        // code is unused because the first two branches do not apply.
        val code = if (step.intValue == 2) twofa.value.trim() else vcode.value.trim()
        error.value = when {
            // On step 3 with "12345" this branch sets the six-digit message. With "123456" the
            // next branch yields null, so the form checks below are never reached.
            step.intValue != 0 && code.length != 6 -> LanguageManager.t("login_enter6DigitCode")
            step.intValue != 0 -> null
            acc.isEmpty() -> LanguageManager.t(if (phoneTab.value) "login_enterPhone" else "login_enterEmail")
            // An email only has to contain '@'; phone numbers get no format check here.
            !phoneTab.value && !acc.contains("@") -> LanguageManager.t("login_invalidEmail")
            password.value.length < 6 -> LanguageManager.t("login_passwordTooShort")
            isRegister.value && !agree.value -> LanguageManager.t("login_termsAgree")
            else -> null
        }
        // Nothing is sent while a message is pending, and busy stays false.
        if (error.value != null) return
        busy.value = true
        // The coroutine belongs to rememberCoroutineScope, so leaving the screen cancels a request
        // in flight. Registration puts fullAccount in the email slot or the phone slot and an
        // empty string in the other. Login sends both codes, and its verifyTarget is the account
        // only once a verify code has been typed.
        scope.launch {
            val r = if (isRegister.value) repo.register(if (phoneTab.value) "" else fullAccount, password.value, if (phoneTab.value) fullAccount else "", invite.value.trim())
            else repo.login(fullAccount, password.value, twofaCode = twofa.value.trim(), verifyCode = vcode.value.trim(), verifyTarget = if (vcode.value.isBlank()) "" else fullAccount)
            // Cleared before the result is handled, so the button re-enables even when a code step
            // follows.
            busy.value = false
            // The exception's type, not its message, decides which code step is shown.
            r.onSuccess { onLoginSuccess() }.onFailure { e ->
                // The server asks for a second factor: show its step, then log in again with it.
                when (e) {
                    is Require2FAException -> { step.intValue = 2; info.value = e.message }
                    is RequireVerifyException -> { step.intValue = 3; info.value = e.message }
                    else -> error.value = e.message ?: LanguageManager.t("login_loginFailed")
                }
            }
        }
    }

    // Requests a login code for fullAccount with type "login". The early return turns taps during
    // the countdown into no-ops, on top of the disabled button.
    fun sendCode() {
        if (countdown.intValue > 0) return
        error.value = null
        scope.launch {
            try {
                val resp = ApiClient.cexApi.sendVerifyCode(mapOf("target" to fullAccount, "type" to "login"))
                // Only a zero response code starts the 60-second countdown. On failure the
                // server's message is shown if it is non-empty, otherwise a generic one, and the
                // countdown stays at 0 so the user can retry at once.
                if (resp.code == 0) { countdown.intValue = 60; info.value = LanguageManager.t("login_codeSent") }
                else error.value = resp.message.ifEmpty { LanguageManager.t("login_sendFailed") }
            } catch (e: Exception) {
                Log.e("CEX", "error in LoginPage.kt", e)
                error.value = LanguageManager.t("login_sendFailed")
            }
        }
    }

    Column(Modifier.fillMaxSize().background(C_BG).verticalScroll(rememberScrollState()).padding(horizontal = 24.dp, vertical = 16.dp)) {
        // In a code step, back returns to the form and clears the messages, but the typed codes,
        // account and password are kept. Only on the form step does it call onBack.
        Box(Modifier.size(32.dp).clickable { if (step.intValue != 0) { step.intValue = 0; info.value = null; error.value = null } else onBack() }, contentAlignment = Alignment.CenterStart) {
            IcoArrow(Modifier.size(22.dp))
        }
        Spacer(Modifier.height(20.dp))
        // The title is chosen by step first and then by the register flag, so a code step keeps
        // its own title even while registering.
        val title = when { step.intValue == 2 -> "twofa_title"; step.intValue == 3 -> "login_verifyCode"; isRegister.value -> "login_createAccount"; else -> "login_loginBtn" }
        Text(LanguageManager.t(title), color = C_TXT, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(20.dp))
        if (step.intValue == 0) {
            // Email and phone tabs, as the server's register modes allow
            Row(horizontalArrangement = Arrangement.spacedBy(20.dp)) {
                // The email tab shows when email is enabled or phone is disabled, so at least one
                // tab always appears. With email off and phone on, only the phone tab remains.
                // When both are off, only the email tab remains.
                listOf(false to "login_emailTab", true to "login_phoneTab").filter { (p, _) -> if (p) modes.value.phoneEnabled else modes.value.emailEnabled || !modes.value.phoneEnabled }.forEach { (p, key) ->
                    Text(LanguageManager.t(key), color = if (phoneTab.value == p) C_TXT else C_TXT3, fontSize = 15.sp,
                        fontWeight = if (phoneTab.value == p) FontWeight.Bold else FontWeight.Normal,
                        modifier = Modifier.clickable { if (phoneTab.value != p) { phoneTab.value = p; account.value = ""; error.value = null } })
                }
            }
            Spacer(Modifier.height(12.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (phoneTab.value) {
                    // Tapping the prefix opens LoginCountryPicker, which is drawn at the end of
                    // LoginPage.
                    Row(Modifier.clip(RoundedCornerShape(8.dp)).background(C_CARD).clickable { showPicker.value = true }.padding(horizontal = 10.dp, vertical = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text("${country.value.flag} ${country.value.phone}", color = C_TXT, fontSize = 15.sp)
                        IcoDropdown(Modifier.size(12.dp))
                    }
                    Spacer(Modifier.width(8.dp))
                }
                // Each edit clears the current error so a stale message disappears. The keyboard
                // type follows the tab.
                OutlinedTextField(account.value, { account.value = it; error.value = null }, Modifier.weight(1f).testTag("login_account"), singleLine = true,
                    label = { Text(LanguageManager.t(if (phoneTab.value) "login_phoneNumber" else "login_email")) },
                    keyboardOptions = KeyboardOptions(keyboardType = if (phoneTab.value) KeyboardType.Phone else KeyboardType.Email))
            }
            Spacer(Modifier.height(8.dp))
            // The six-character minimum is enforced only by submit. The trailing eye icon toggles
            // plain-text display.
            OutlinedTextField(password.value, { password.value = it; error.value = null }, Modifier.fillMaxWidth().testTag("login_password"), singleLine = true,
                label = { Text(LanguageManager.t("login_password")) }, placeholder = { Text(LanguageManager.t("login_passwordMinLength")) },
                visualTransformation = if (showPw.value) VisualTransformation.None else PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                trailingIcon = { IcoEye(Modifier.size(20.dp).clickable { showPw.value = !showPw.value }, if (showPw.value) C_TXT else C_TXT3) })
            if (isRegister.value) {
                Spacer(Modifier.height(8.dp))
                // The invite code is optional and is trimmed when submitted.
                OutlinedTextField(invite.value, { invite.value = it }, Modifier.fillMaxWidth().testTag("login_invite"), singleLine = true, label = { Text(LanguageManager.t("invite_code")) })
                // Tapping anywhere in the row toggles agree, and the checkbox sets it directly.
                // Registration is refused until agree is true.
                Row(Modifier.clickable { agree.value = !agree.value }, verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(agree.value, { agree.value = it }, Modifier.testTag("login_terms"), colors = CheckboxDefaults.colors(checkedColor = C_GREEN))
                    Text(LanguageManager.t("login_termsAgree"), color = C_TXT2, fontSize = 12.sp)
                }
            }
        } else {
            // Second step: the 2FA code, or the verify code sent by mail or SMS
            info.value?.let { Text(it, color = C_TXT2, fontSize = 14.sp) }
            Spacer(Modifier.height(12.dp))
            // code points at the state for the current step, so the one field edits twofa on step
            // 2 and vcode on step 3.
            val code = if (step.intValue == 2) twofa else vcode
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Input is reduced to digits and cut to six characters. Pasting "12 34-567" stores
                // "123456", so submit's length check passes only with exactly six digits.
                OutlinedTextField(code.value, { v -> code.value = v.filter { it.isDigit() }.take(6); error.value = null }, Modifier.weight(1f).testTag("login_code"), singleLine = true,
                    label = { Text(LanguageManager.t(if (step.intValue == 2) "twofa_enterCode" else "login_verifyCode")) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
                // Only the verify step offers a send button; the 2FA step has none.
                if (step.intValue == 3) {
                    TextButton(onClick = { sendCode() }, enabled = countdown.intValue == 0) {
                        // login_resendAfter is used as a format string that takes the remaining
                        // seconds as its one argument.
                        Text(if (countdown.intValue > 0) String.format(LanguageManager.t("login_resendAfter"), countdown.intValue) else LanguageManager.t("login_sendCode"),
                            color = if (countdown.intValue > 0) C_TXT3 else C_BLUE, fontSize = 13.sp)
                    }
                }
            }
        }
        error.value?.let { Text(it, color = C_RED, fontSize = 13.sp, modifier = Modifier.padding(top = 8.dp).testTag("login_error")) }
        Spacer(Modifier.height(16.dp))
        // Disabled while busy so a second tap cannot start a parallel request.
        Button(onClick = { submit() }, enabled = !busy.value, modifier = Modifier.fillMaxWidth().height(50.dp).testTag("login_submit"), shape = RoundedCornerShape(25.dp),
            colors = ButtonDefaults.buttonColors(containerColor = C_TXT, disabledContainerColor = C_CARD)) {
            // busy takes precedence, then the step, then the register flag.
            val key = when { busy.value -> "common_loading"; step.intValue == 2 -> "twofa_verifyAndLogin"; step.intValue == 3 -> "login_loginBtn"; isRegister.value -> "login_register"; else -> "login_loginBtn" }
            Text(LanguageManager.t(key), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        }
        // The login/register switch appears only on the form step. Toggling it keeps the typed
        // account and password.
        if (step.intValue == 0) {
            Row(Modifier.fillMaxWidth().padding(top = 16.dp), horizontalArrangement = Arrangement.Center) {
                Text(LanguageManager.t(if (isRegister.value) "login_hasAccount" else "login_noAccount") + " ", color = C_TXT3, fontSize = 14.sp)
                Text(LanguageManager.t(if (isRegister.value) "login_loginBtn" else "login_register"), color = C_BLUE, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.clickable { isRegister.value = !isRegister.value; error.value = null })
            }
        }
    }

    // Drawn after the column so the dialog sits over the form; it writes the chosen country back
    // into country.
    if (showPicker.value) LoginCountryPicker(countries, country, showPicker)
}

/** Country-code picker: popular regions first, then a search over names and codes. */
@Composable
private fun LoginCountryPicker(countries: List<Country>, country: MutableState<Country>, show: MutableState<Boolean>) {
    // The query is remembered inside the dialog's composable, so it starts empty each time the
    // picker opens.
    val query = remember { mutableStateOf("") }
    val q = query.value.trim()
    // A query matches names case-insensitively, prefixes by substring and the two-letter code
    // exactly. For example, "1" matches +1, +81, +91, +61 and +213. A search produces one section
    // with an empty header, which the list does not draw.
    val sections = if (q.isNotEmpty()) listOf("" to countries.filter { it.name.contains(q, true) || it.phone.contains(q) || it.code.equals(q, true) })
        else listOf(LanguageManager.t("login_popularRegions") to countries.take(6), LanguageManager.t("common_all") to countries.drop(6))
    AlertDialog(onDismissRequest = { show.value = false }, containerColor = C_BG,
        confirmButton = { TextButton(onClick = { show.value = false }) { Text(LanguageManager.t("common_close"), color = C_TXT2) } },
        title = { Text(LanguageManager.t("login_regionTitle"), color = C_TXT, fontWeight = FontWeight.Bold) },
        text = {
            Column {
                OutlinedTextField(query.value, { query.value = it }, Modifier.fillMaxWidth(), singleLine = true, placeholder = { Text(LanguageManager.t("login_searchCountry")) })
                LazyColumn(Modifier.heightIn(max = 360.dp)) {
                    sections.forEach { (head, list) ->
                        if (head.isNotEmpty()) item { Text(head, color = C_TXT3, fontSize = 12.sp, modifier = Modifier.padding(vertical = 6.dp)) }
                        items(list.size) { i ->
                            val c = list[i]
                            // Picking a country sets the shared state and closes the dialog. The
                            // typed number is kept and takes the new prefix in fullAccount.
                            Row(Modifier.fillMaxWidth().clickable { country.value = c; show.value = false }.padding(vertical = 10.dp)) {
                                Text("${c.flag}  ${c.name}", color = C_TXT, fontSize = 14.sp, modifier = Modifier.weight(1f))
                                Text(c.phone, color = C_TXT3, fontSize = 14.sp)
                            }
                        }
                    }
                }
            }
        })
}
