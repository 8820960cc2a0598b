package com.beltavex.app.ui

import android.util.Log
import androidx.compose.runtime.MutableState
import com.beltavex.app.data.api.ApiClient
import com.beltavex.app.data.model.OrbitPost

class LikePostTask(
    private val post: OrbitPost,
    private val postsState: MutableState<List<OrbitPost>>
) {
    suspend fun run() {
        // Request failures are only logged, and the caller gets no signal.
        val ok = try { ApiClient.cexApi.likePost(mapOf("post_id" to post.id.toString())).code == 0 } catch (e: Exception) { Log.e("CEX", "error in OrbitPage.kt", e); false }
        // The local list is updated only when the server took the like
        if (ok) postsState.value = postsState.value.map {
            // Only the post with a matching id changes: liked flips and likes follows it (a like toggles).
            if (it.id == post.id) it.copy(likes = it.likes + if (it.liked) -1 else 1, liked = !it.liked) else it
        }
    }
}
