/*
 * Completes one step of the two-factor dialog, chosen by twoFAStep: "verify" confirms setup with
 * the secret and code, and "disable" turns 2FA off with the code alone. Results go into twoFAMsg
 * for the dialog to show, and the toast and dialog closing happen only on success.
 */
package com.beltavex.app.ui

import androidx.compose.runtime.MutableState
import com.beltavex.app.data.LanguageManager
import com.beltavex.app.data.api.ApiClient

suspend fun updateTwoFA(
    showToast: (String) -> Unit,
    twoFAStep: MutableState<String>,
    twoFASecret: MutableState<String>,
    twoFACode: MutableState<String>,
    twoFAEnabled: MutableState<Boolean>,
    twoFAMsg: MutableState<String>,
    show2FADialog: MutableState<Boolean>,
    twoFALoading: MutableState<Boolean>
) {
    try {
        // Any other step value sends no request and only clears twoFALoading below.
        if (twoFAStep.value == "verify") {
            // Confirm 2FA setup
            val body = mapOf("secret" to twoFASecret.value, "code" to twoFACode.value)
            val data = ApiClient.cexApi.confirm2FA(body)
            if (data.code == 0) {
                twoFAEnabled.value = true
                twoFAMsg.value = LanguageManager.t("login.twofaEnabled")
                showToast(LanguageManager.t("profile_twofaEnabled"))
                show2FADialog.value = false
            } else {
                twoFAMsg.value = data.message
            }
        } else if (twoFAStep.value == "disable") {
            val body = mapOf("code" to twoFACode.value)
            val data = ApiClient.cexApi.disable2FA(body)
            if (data.code == 0) {
                twoFAEnabled.value = false
                twoFAMsg.value = LanguageManager.t("login.twofaDisabled")
                showToast(LanguageManager.t("profile_twofaDisabled"))
                show2FADialog.value = false
            } else {
                twoFAMsg.value = data.message
            }
        }
    } catch (e: Exception) {
        twoFAMsg.value = LanguageManager.t("common.operationFailed")
    }
    // Reached on every path, including caught exceptions; this function only clears the loading
    // flag and never sets it.
    twoFALoading.value = false
}
