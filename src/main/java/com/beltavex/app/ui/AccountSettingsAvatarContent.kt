/*
 * Draws the body of an avatar dialog: a button that opens the system photo picker limited to
 * images, then a grid of preset avatars taken from shared state, four per row. Tapping a preset
 * starts a coroutine on the supplied scope that calls selectAvatar with the toast callback and the
 * uploading, picker-visibility and avatar-URL states. The avatar in use is ringed in orange,
 * worked out from avatarUrl each time the grid recomposes. The picked image's Uri goes to whatever
 * callback was registered with the launcher, not to this code.
 */
package com.beltavex.app.ui

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.beltavex.app.data.LanguageManager
import com.beltavex.app.data.api.ApiClient
import com.beltavex.app.data.model.PresetAvatar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds the dialog's shared state and callbacks; a ColumnScope content block draws it with
 * `with(AccountSettingsAvatarContent(...)) { invoke() }`.
 */
internal class AccountSettingsAvatarContent(
    private val imagePicker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    private val presetAvatars: MutableState<List<PresetAvatar>>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val showToast: (String) -> Unit,
    private val avatarUrl: MutableState<String>,
    private val uploading: MutableState<Boolean>,
    private val showAvatarPicker: MutableState<Boolean>,
) {
    /**
     * As a member extension it needs both this holder and a ColumnScope receiver; the inner
     * Column, not that receiver, sets the layout.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Column(Modifier.padding(20.dp)) {
            Text(
                LanguageManager.t("avatar_selectTitle"),
                color = C_TXT, fontSize = 18.sp, fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(16.dp))
            // Custom upload option
            Row(
                Modifier.fillMaxWidth()
                    .background(C_CARD, RoundedCornerShape(10.dp))
                    .clickable {
                        // The PickVisualMedia contract with ImageOnly shows only images, and the
                        // launcher's callback receives null when the user backs out without
                        // choosing.
                        imagePicker.launch(
                            PickVisualMediaRequest(
                                ActivityResultContracts.PickVisualMedia.ImageOnly
                            )
                        )
                    }.padding(14.dp),
                horizontalArrangement = Arrangement.Center,
            ) {
                Text(
                    LanguageManager.t("avatar.uploadCustom"),
                    color = C_ORANGE,
                    fontSize = 15.sp
                )
            }
            Spacer(Modifier.height(16.dp))
            // Reading presetAvatars.value here makes the grid recompose when the list is replaced;
            // ten presets chunk into rows of 4, 4 and 2, and an empty list draws no rows, leaving
            // just the upload button.
            presetAvatars.value.chunked(4).forEach { row ->
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly
                ) {
                    // Relative preset URLs are prefixed with ApiClient.BASE_URL, while anything
                    // starting with "http", which includes https, is used unchanged. For a current
                    // URL ending "/avatar/preset/12.png", substringAfter gives "12.png" and
                    // takeWhile keeps "12", which matches a preset whose id is 12. A URL without
                    // that path segment yields an empty string, so no preset with a numeric id is
                    // ringed.
                    row.forEach { av ->
                        val avFull = if (av.url.startsWith("http")) av.url else (ApiClient.BASE_URL + av.url)
                        // The current avatar is recognised by the preset id that follows the
                        // preset path in its URL rather than by comparing whole URLs.
                        val isCurrent = avatarUrl.value.substringAfter("/avatar/preset/", "").takeWhile { it.isDigit() } == av.id.toString()
                        // The non-current border is transparent rather than absent, so every
                        // avatar keeps the same 56 dp footprint.
                        AsyncImage(
                            model = ImageRequest.Builder(context).data(avFull).crossfade(true)
                                .build(),
                            contentDescription = "avatar_${av.id}",
                            modifier = Modifier.size(56.dp).clip(CircleShape)
                                .border(
                                    width = 3.dp,
                                    color = if (isCurrent) C_ORANGE else Color.Transparent,
                                    shape = CircleShape,
                                )
                                .clickable {
                                    scope.launch {
                                        // The MutableState objects themselves are passed, so any
                                        // value selectAvatar assigns to them recomposes this grid
                                        // and whatever else reads them.
                                        selectAvatar(
                                            av,
                                            showToast,
                                            uploading,
                                            showAvatarPicker,
                                            avatarUrl,
                                        )
                                    }
                                },
                        )
                    }
                    // Pad incomplete rows so the avatars stay aligned in a 4-column grid
                    repeat(4 - row.size) { Spacer(Modifier.size(56.dp)) }
                }
                // Added after every row, the last one included.
                Spacer(Modifier.height(12.dp))
            }
        }
    }
}
