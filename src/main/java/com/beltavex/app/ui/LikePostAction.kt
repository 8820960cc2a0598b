/*
 * Click handler that launches LikePostTask as a coroutine in the given scope, so the click returns
 * at once while the like request runs.
 */
package com.beltavex.app.ui

import androidx.compose.runtime.MutableState
import com.beltavex.app.data.model.OrbitPost
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LikePostAction(
    private val scope: CoroutineScope,
    private val post: OrbitPost,
    private val postsState: MutableState<List<OrbitPost>>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            LikePostTask(post, postsState).run()
        }
    }
}
