/*
 * Publishes a new post and then reloads the feed. With an image selected, it builds a multipart
 * form itself and sends it through the shared OkHttp client with a bearer token. Without an image,
 * it calls the typed API with the text alone. postSubmittingState stays true for the whole run. On
 * success the draft is cleared, the dialog closes and refreshFeed reloads posts with the passed
 * scope and feed states.
 */
package com.beltavex.app.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.beltavex.app.data.LanguageManager
import com.beltavex.app.data.api.ApiClient
import com.beltavex.app.data.api.TokenManager
import com.beltavex.app.data.model.OrbitPost
import kotlinx.coroutines.CoroutineScope
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

class CreatePostTask(
    private val context: Context,
    private val showToast: (String) -> Unit,
    private val postSubmittingState: MutableState<Boolean>,
    private val selectedImageUriState: MutableState<Uri?>,
    private val postContentState: MutableState<String>,
    private val showPostDialogState: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val loadingState: MutableState<Boolean>,
    private val tabState: MutableIntState,
    private val postsState: MutableState<List<OrbitPost>>
) {
    suspend fun run() {
        postSubmittingState.value = true
        try {
            val imgUri = selectedImageUriState.value
            if (imgUri != null) {
                // With an image attached the post is sent as a multipart request
                val inputStream = context.contentResolver.openInputStream(imgUri)
                // If openInputStream returns null, imageBytes is null too, and the form then
                // carries only the content part.
                val imageBytes = inputStream?.readBytes()
                inputStream?.close()
                val multipartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("content", postContentState.value)
                if (imageBytes != null) {
                    val body = imageBytes.toRequestBody("image/*".toMediaTypeOrNull())
                    multipartBuilder.addFormDataPart("image", "upload.jpg", body)
                }
                val req = okhttp3.Request.Builder()
                    .url("${ApiClient.BASE_URL}api/v1/orbit/posts")
                    .header("Authorization", "Bearer ${TokenManager.getToken()}")
                    .post(multipartBuilder.build())
                    .build()
                val response = ApiClient.client.newCall(req).execute()
                val bodyStr = response.body?.string() ?: ""
                // Success is judged by the literal text "code":0 in the raw body, not by parsed
                // JSON, so a body written as {"code": 0} with a space counts as a failure.
                if (bodyStr.contains("\"code\":0")) {
                    showToast(LanguageManager.t("orbit.postSuccess"))
                    postContentState.value = ""
                    // The image is cleared only in this branch, since the text-only branch never
                    // had one.
                    selectedImageUriState.value = null
                    showPostDialogState.value = false
                    refreshFeed(scope, loadingState, tabState, postsState)
                } else {
                    // This takes the text between "message":" and the next quote, so
                    // {"code":1,"message":"Too long"} gives Too long, and an empty body falls back
                    // to the localized failure text.
                    val msg = bodyStr.substringAfter("\"message\":\"").substringBefore("\"")
                    showToast(msg.ifEmpty { LanguageManager.t("orbit.postFailed") })
                }
            } else {
                val resp = ApiClient.cexApi.createOrbitPost(mapOf("content" to postContentState.value))
                if (resp.code == 0) {
                    showToast(LanguageManager.t("orbit.postSuccess"))
                    postContentState.value = ""
                    showPostDialogState.value = false
                    refreshFeed(scope, loadingState, tabState, postsState)
                } else showToast(resp.message.ifEmpty { LanguageManager.t("orbit.postFailed") })
            }
        } catch (_: Exception) {
            showToast(LanguageManager.t("common.networkError"))
        }
        // This runs after both outcomes and after any caught exception, so the submit flag is
        // always released.
        postSubmittingState.value = false
    }
}
