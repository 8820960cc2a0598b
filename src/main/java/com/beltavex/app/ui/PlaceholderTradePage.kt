package com.beltavex.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.beltavex.app.data.LanguageManager

// Interim placeholder (build issue): title and back only; its page's issue replaces this file.
@Composable
fun TradePage(symbol: String, initialMode: Int, showToast: (String) -> Unit, onNavigate: (String) -> Unit) {
    Column {
        Text(LanguageManager.t("common_trade"))
    }
}
