package com.beltavex.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.sp
import com.beltavex.app.data.LanguageManager

// Interim placeholders (build issue) for missing page parts; the issue of each part's page replaces them.
suspend fun saveNickname(showToast: (String) -> Unit, saving: MutableState<Boolean>, nicknameInput: MutableState<String>, nickname: MutableState<String>, editNickname: MutableState<Boolean>) {}
@Composable fun accountSettingsSaveButtonContent(saving: MutableState<Boolean>) { Text(LanguageManager.t("common_save")) }
