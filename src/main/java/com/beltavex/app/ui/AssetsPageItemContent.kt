/*
 * Renders a portfolio block for a lazy list item: a header with the translated title and a menu
 * glyph, then a row of three equal-width account cards for spot, contract and earn. The values
 * come from a shared MutableState holding a nullable AssetInfo, passed in at construction. Reading
 * it during composition makes the cards recompose whenever that state changes. A private helper
 * draws each card's icon, label and value.
 */
package com.beltavex.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.beltavex.app.R
import com.beltavex.app.data.LanguageManager
import com.beltavex.app.data.model.AssetInfo

internal class AssetsPageItemContent(
    private val assetsDelegate: MutableState<AssetInfo?>,
) {
    /**
     * Declared as an operator extension on LazyItemScope, so it can only be invoked from inside a
     * lazy list item's scope.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
            // Portfolio header
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(LanguageManager.t("assets_portfolio"), color = C_TXT, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    Spacer(modifier = Modifier.weight(1f))
                    Text("≡", color = C_TXT3, fontSize = 18.sp)
                }
            }
            Spacer(modifier = Modifier.height(8.dp))
            // Account cards
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The state is read inside this Row's content, so a new AssetInfo recomposes the
                // cards; while it is null, every card shows "0.00".
                val assetInfo = assetsDelegate.value
                // The value comes from the field's toString, so it is not padded to two decimals
                // the way the placeholder is.
                val fundingVal = if (assetInfo != null) assetInfo.spotValue.toString() else "0.00"
                val tradingVal = if (assetInfo != null) assetInfo.contractValue.toString() else "0.00"
                val earnVal = if (assetInfo != null) assetInfo.earnValue.toString() else "0.00"
                // Each Triple is destructured into label, value and icon, and the order here fixes
                // the left-to-right order of the cards.
                listOf(
                    Triple(LanguageManager.t("assets.accountSpot"), fundingVal, R.drawable.ic_asset_funding),
                    Triple(LanguageManager.t("assets.accountContract"), tradingVal, R.drawable.ic_asset_trading),
                    Triple(LanguageManager.t("assets.accountEarn"), earnVal, R.drawable.ic_asset_earn)
                ).forEach { (label, v, iconRes) ->
                    Card(modifier = Modifier.weight(1f).height(92.dp), shape = RoundedCornerShape(10.dp), colors = CardDefaults.cardColors(containerColor = C_CARD)) {
                        AssetsPageCardContent(iconRes, label, v)
                    }
                }
            }
        }
    }
}

// One account card of the row above: icon, account name and its value.
@Composable
private fun ColumnScope.AssetsPageCardContent(iconRes: Int, label: String, value: String) {
    Column(Modifier.padding(12.dp)) {
        // The account label also serves as the icon's content description for accessibility.
        Image(painterResource(iconRes), label, Modifier.size(20.dp))
        Text(label, color = C_TXT2, fontSize = 12.sp)
        Text(value, color = C_TXT, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}
