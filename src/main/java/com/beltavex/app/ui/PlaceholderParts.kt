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
<<<<<<< HEAD
@Composable fun VipBenefit(icon: ImageVector, label: String, iconColor: Color, textColor: Color) { Text(label, color = textColor) }
<<<<<<< HEAD
=======
>>>>>>> c2c
suspend fun saveNickname(showToast: (String) -> Unit, saving: MutableState<Boolean>, nicknameInput: MutableState<String>, nickname: MutableState<String>, editNickname: MutableState<Boolean>) {}
@Composable fun accountSettingsSaveButtonContent(saving: MutableState<Boolean>) { Text(LanguageManager.t("common_save")) }
=======
fun refreshFeed(scope: CoroutineScope, loading: MutableState<Boolean>, tab: MutableIntState, posts: MutableState<List<OrbitPost>>) {}
@Composable fun ExploreTabsItemContent(tab: String, catTab: MutableState<String>) { Text(tab) }

// One labelled amount of the stock account summary, sharing the row's width.
@Composable fun FundCol(scope: RowScope, label: String, value: String) = with(scope) {
    Column(Modifier.weight(1f)) { Text(label, color = ST_TXT3, fontSize = 11.sp); Text(value, color = ST_TXT, fontSize = 13.sp) }
}
>>>>>>> profile
