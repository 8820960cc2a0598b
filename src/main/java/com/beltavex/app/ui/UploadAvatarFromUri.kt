/*
 * Reads an image from a content Uri, uploads it as a multipart "avatar" part, and stores the
 * returned avatar URL in avatarUrl. Like selectAvatar, it closes the picker and sets uploading
 * before the request and clears uploading afterwards.
 */
package com.beltavex.app.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.beltavex.app.data.LanguageManager
import com.beltavex.app.data.api.ApiClient
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun uploadAvatarFromUri(
    ctx: Context,
    uri: Uri,
    showToast: (String) -> Unit,
    uploading: MutableState<Boolean>,
    showAvatarPicker: MutableState<Boolean>,
    avatarUrl: MutableState<String>
) {
    uploading.value = true
    showAvatarPicker.value = false
    try {
        val inputStream = ctx.contentResolver.openInputStream(uri)
        // A null stream from openInputStream becomes an empty array, which the check below treats
        // as nothing to upload.
        val bytes = inputStream?.use { it.readBytes() } ?: ByteArray(0)
        // An unreadable or empty image is silently skipped
        if (bytes.isNotEmpty()) {
            val requestBody = bytes.toRequestBody("image/*".toMediaTypeOrNull())
            // The file name and media type are fixed, whatever the actual image format behind the
            // Uri.
            val part = MultipartBody.Part.createFormData("avatar", "avatar.jpg", requestBody)
            val data = ApiClient.cexApi.uploadAvatar(part)
            if (data.code == 0 && data.data is Map<*, *>) {
                avatarUrl.value = data.data["avatar"] as? String ?: ""
                showToast(LanguageManager.t("accountSettings_avatarUploadSuccess"))
            } else {
                showToast(data.message.ifEmpty { LanguageManager.t("common.uploadFailed") })
            }
        }
    } catch (e: Exception) {
        showToast(e.message ?: LanguageManager.t("chat_uploadFailed"))
    }
    uploading.value = false
}
