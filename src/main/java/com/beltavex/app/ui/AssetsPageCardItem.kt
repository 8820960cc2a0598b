/*
 * Wraps the asset overview content in a full-width card with rounded corners and a border, for use
 * as one item of a lazy list. The class only holds the login flag, the navigation callback and
 * three MutableState objects. It passes them unchanged to AssetsPageCardContent, so that function
 * works on the same state objects the caller holds.
 */
package com.beltavex.app.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.beltavex.app.data.model.AssetInfo

/**
 * 资产总览卡片 Item：调 [AssetsPageCardContent] 渲染卡片。
 */
internal class AssetsPageCardItem(
    private val isLoggedIn: Boolean,
    private val onNavigate: (String) -> Unit,
    private val showBalance: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val assets: MutableState<AssetInfo?>,
) {
    /**
     * Content is an extension on LazyItemScope, so it can only be called from inside a lazy list
     * item block, and this class adds nothing else to the list.
     */
    @Composable
    fun LazyItemScope.Content() {
        Card(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = C_BG),
            border = BorderStroke(1.dp, C_BORDER),
        ) {
            AssetsPageCardContent(isLoggedIn, onNavigate, showBalance, loading, assets)
        }
    }
}
