/*
 * Shows an account-settings nickname row that switches between a read-only line and an inline
 * editor, depending on editNickname. Every value it reads or writes lives in MutableState holders
 * owned by the caller, so the card stores nothing itself and recomposes when those holders change.
 * Tapping the read-only line copies the stored nickname into the draft input and turns
 * editNickname on. The save button then launches saveNickname on the supplied scope, passing it
 * showToast and all five state holders.
 */
package com.beltavex.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.beltavex.app.data.LanguageManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * nickname is the committed value and nicknameInput is the draft. Within this card, nickname is
 * only read, and the editor writes only nicknameInput.
 */
internal class AccountSettingsNicknameCard(
    private val editNickname: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val showToast: (String) -> Unit,
    private val nicknameInput: MutableState<String>,
    private val savingNickname: MutableState<Boolean>,
    private val nickname: MutableState<String>
) {
    @Composable
    operator fun ColumnScope.invoke() {
        if (editNickname.value) {
            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(
                    text = LanguageManager.t("profile_nickname"),
                    color = C_TXT,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium
                )
                Spacer(modifier = Modifier.height(12.dp))
                Row(modifier = Modifier, verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f) lets the field take whatever row width the spacer and button
                    // leave over.
                    OutlinedTextField(
                        value = nicknameInput.value,
                        onValueChange = { nicknameInput.value = it },
                        modifier = Modifier.weight(1f),
                        textStyle = TextStyle(color = C_TXT, fontSize = 14.sp),
                        placeholder = { Text(LanguageManager.t("profile_nickname"), color = C_TXT3, fontSize = 14.sp) },
                        singleLine = true,
                        shape = RoundedCornerShape(8.dp),
                        colors = OutlinedTextFieldDefaults.colors(cursorColor = C_ORANGE, focusedBorderColor = C_ORANGE, unfocusedBorderColor = C_BORDER)
                    )
                    Spacer(modifier = Modifier.width(12.dp))
                    Button(
                        onClick = {
                            // Ignore taps while the input is blank
                            if (nicknameInput.value.isNotBlank()) {
                                // The work runs in the caller's scope, so its cancellation follows
                                // that scope rather than this composable.
                                scope.launch { saveNickname(showToast, savingNickname, nicknameInput, nickname, editNickname) }
                            }
                        },
                        enabled = nicknameInput.value.isNotBlank() && !savingNickname.value,
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = C_GREEN)
                    ) {
                        // The button's label comes from savingNickname, so its content changes
                        // while a save is marked in progress.
                        accountSettingsSaveButtonContent(savingNickname)
                    }
                }
            }
        } else {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // The draft is reset from the committed value before the editor opens.
                        // Each edit then starts from the current nickname rather than text left
                        // over from an earlier unsaved edit.
                        nicknameInput.value = nickname.value
                        editNickname.value = true
                    }
                    .padding(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(LanguageManager.t("profile_nickname"), color = C_TXT, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                // The weighted spacer pushes the nickname value and the chevron to the row's right
                // edge.
                Spacer(modifier = Modifier.weight(1f))
                Text(nickname.value, color = C_TXT3, fontSize = 15.sp)
                Text(" >", color = C_TXT3, fontSize = 13.sp)
            }
        }
    }
}
