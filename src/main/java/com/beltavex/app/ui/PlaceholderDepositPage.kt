package com.beltavex.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.beltavex.app.data.LanguageManager

// Interim placeholder (build issue): title and back only; its page's issue replaces this file.
@Composable
fun DepositPage(onBack: () -> Unit, showToast: (String) -> Unit, onNavigate: (String) -> Unit) {
    Column {
        TextButton(onClick = onBack) { Text(LanguageManager.t("common_back")) }
        Text(LanguageManager.t("deposit_title"))
    }
}
