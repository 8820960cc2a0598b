/*
 * Sends the old and new password to the API and reports the result through showToast, treating
 * response code 0 as success.
 */
package com.beltavex.app.ui

import androidx.compose.runtime.MutableState
import com.beltavex.app.data.LanguageManager
import com.beltavex.app.data.api.ApiClient

suspend fun changePassword(
    showToast: (String) -> Unit,
    oldPassword: MutableState<String>,
    newPassword: MutableState<String>,
    showPasswordDialog: MutableState<Boolean>
) {
    try {
        val body = mapOf("old_password" to oldPassword.value, "new_password" to newPassword.value)
        val data = ApiClient.cexApi.changePassword(body)
        if (data.code == 0) {
            showToast(LanguageManager.t("backend_auth_passwordChanged"))
            showPasswordDialog.value = false
            // Both fields are cleared only on success; a non-zero code or an exception keeps them
            // so the user can correct and resubmit.
            oldPassword.value = ""
            newPassword.value = ""
        } else {
            showToast(data.message)
        }
    } catch (e: Exception) {
        showToast(LanguageManager.t("accountSettings_modifyFailed"))
    }
}
