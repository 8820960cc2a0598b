/*
 * Click handler that opens a post in the expanded view by storing it in expandedPostState, but
 * only for a logged-in user. Anyone else gets a login-required toast instead.
 */
package com.beltavex.app.ui

import androidx.compose.runtime.MutableState
import com.beltavex.app.data.LanguageManager
import com.beltavex.app.data.api.TokenManager
import com.beltavex.app.data.model.OrbitPost

class ExpandPostAction(
    private val showToast: (String) -> Unit,
    private val post: OrbitPost,
    private val expandedPostState: MutableState<OrbitPost?>
) : () -> Unit {
    override fun invoke() {
        if (!TokenManager.isLoggedIn()) showToast(LanguageManager.t("c2c_loginRequired"))
        else expandedPostState.value = post
    }
}
