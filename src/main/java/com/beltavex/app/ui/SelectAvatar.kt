/*
 * Sets the user's avatar to a preset by its id, raising uploading around the request and writing
 * the avatar URL from the response into avatarUrl.
 */
package com.beltavex.app.ui

import androidx.compose.runtime.MutableState
import com.beltavex.app.data.LanguageManager
import com.beltavex.app.data.api.ApiClient
import com.beltavex.app.data.model.PresetAvatar

suspend fun selectAvatar(
    av: PresetAvatar,
    showToast: (String) -> Unit,
    uploading: MutableState<Boolean>,
    showAvatarPicker: MutableState<Boolean>,
    avatarUrl: MutableState<String>
) {
    uploading.value = true
    // The picker closes before the request, so it stays closed whether the call succeeds or fails.
    showAvatarPicker.value = false
    try {
        val body = mapOf("avatar_id" to av.id)
        val data = ApiClient.cexApi.selectAvatar(body)
        if (data.code == 0 && data.data is Map<*, *>) {
            // If the response map has no string under "avatar", the URL becomes an empty string.
            avatarUrl.value = data.data["avatar"] as? String ?: ""
            showToast(LanguageManager.t("accountSettings_avatarUpdateSuccess"))
        } else {
            showToast(data.message.ifEmpty { LanguageManager.t("common.setFailed") })
        }
    } catch (e: Exception) {
        showToast(e.message ?: LanguageManager.t("accountSettings_setFailed"))
    }
    uploading.value = false
}
