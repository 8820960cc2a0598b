/*
 * Sends a comment on a post through the typed API and, when the server answers with code 0,
 * appends it to the local comment list and clears the input. A non-zero code shows the server's
 * message, and any thrown exception shows a generic failure toast.
 */
package com.beltavex.app.ui

import androidx.compose.runtime.MutableState
import com.beltavex.app.data.LanguageManager
import com.beltavex.app.data.api.ApiClient
import com.beltavex.app.data.api.TokenManager
import com.beltavex.app.data.model.CommentItem
import com.beltavex.app.data.model.OrbitPost

class CommentSubmitTask(
    private val post: OrbitPost,
    private val showToast: (String) -> Unit,
    private val inputState: MutableState<String>,
    private val commentsState: MutableState<List<CommentItem>>
) {
    suspend fun run() {
        try {
            val resp = ApiClient.cexApi.addComment(
                mapOf("post_id" to post.id.toString(), "content" to inputState.value)
            )
            if (resp.code == 0) {
                // Append the new comment locally; fall back to a generic label when no nickname is set
                commentsState.value = commentsState.value + CommentItem(
                    nickname = TokenManager.getUserNickname().ifEmpty { LanguageManager.t("orbit.me") },
                    content = inputState.value
                )
                // The input is cleared only after the local CommentItem is built, because that
                // item reads its content from inputState.value.
                inputState.value = ""
            } else showToast(resp.message)
        } catch (_: Exception) { showToast(LanguageManager.t("orbit_commentFailed")) }
    }
}
