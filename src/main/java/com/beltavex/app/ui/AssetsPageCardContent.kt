/*
 * Renders the body of an assets card: a total-value header with an eye toggle, then a value line
 * picked by login and loading state, then a monthly profit row with a small chart. All state is
 * owned by the caller and passed in as MutableState. Reading each value here recomposes the card
 * when that value changes. The eye toggle writes back to showBalance, and the login link goes out
 * through onNavigate.
 */
package com.beltavex.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.beltavex.app.data.LanguageManager
import com.beltavex.app.data.model.AssetInfo

@Composable
internal fun ColumnScope.AssetsPageCardContent(
    isLoggedIn: Boolean,
    onNavigate:(String)->Unit,
    showBalance:MutableState<Boolean>,
    loading:MutableState<Boolean>,
    assets:MutableState<AssetInfo?>
){
    Column(modifier=Modifier.padding(16.dp),verticalArrangement=Arrangement.Top,horizontalAlignment=Alignment.Start){
        // 总资产标题行
        Row(Modifier.fillMaxWidth(),horizontalArrangement=Arrangement.SpaceBetween,verticalAlignment=Alignment.Top){
            Row(horizontalArrangement=Arrangement.Start,verticalAlignment=Alignment.CenterVertically){
                Text(LanguageManager.t("assets_totalValue"),color=C_TXT2,fontSize=12.sp)
                Spacer(Modifier.width(4.dp))
                // 眼睛图标切换金额显示
                Box(Modifier.clickable{showBalance.value=!showBalance.value},contentAlignment=Alignment.TopStart){
                    IcoEye(Modifier.size(14.dp))
                }
            }
            Text("...",color=C_TXT3,fontSize=16.sp)
        }
        // Login is checked before loading, so a logged-out user never sees the loading text, even
        // if loading is true.
        if(!isLoggedIn){
            // 未登录：点击跳转登录
            Text(LanguageManager.t("home_loginToView"),
                modifier=Modifier.clickable{onNavigate("login")},color=C_TXT2,fontSize=22.sp,fontWeight=FontWeight.Bold)
        } else if(loading.value){
            Text(LanguageManager.t("common_loading"),color=C_TXT3,fontSize=22.sp)
        } else {
            val displayAssets=assets.value
            if(displayAssets!=null) {
                // 单位 USD，隐藏时显示 ****
                Text(if(showBalance.value) "${displayAssets.totalValue} USD" else "****",color=C_TXT,fontSize=32.sp,fontWeight=FontWeight.Bold)
            } else {
                // Logged in, not loading, but with no assets: a fixed zero is shown, and the eye
                // toggle does not mask it.
                Text("0.00 USD",color=C_TXT,fontSize=32.sp,fontWeight=FontWeight.Bold)
            }
        }
        // 本月盈亏+迷你点阵图
        val displayAssets=assets.value
        // The profit row needs both assets and login. Any other case falls to the hint text in the
        // else branch.
        if(displayAssets!=null && isLoggedIn){
            // Text that does not parse falls back to 0.0. Zero counts as non-negative, so it shows
            // green with a plus sign.
            val pnl=displayAssets.monthlyProfit.toDoubleOrNull()?:0.0
            val pct=displayAssets.monthlyProfitRate.toDoubleOrNull()?:0.0
            val pnlColor=if(pnl>=0)C_GREEN else C_RED
            val sign=if(pnl>=0)"+" else ""
            Row(Modifier.fillMaxWidth(),horizontalArrangement=Arrangement.SpaceBetween,verticalAlignment=Alignment.Bottom){
                Column(verticalArrangement=Arrangement.Top,horizontalAlignment=Alignment.Start){
                    Text(LanguageManager.t("assets_monthPnl"),color=C_TXT2,fontSize=12.sp)
                    // The escaped dollar prints a literal dollar sign. A loss gets its minus from
                    // the number itself, so "-12.5" and "-3" give "$-12.5 (-3.0%)" in red. A gain
                    // of "10" and "2" gives "+$10.0 (+2.0%)".
                    Text("$sign\$$pnl ($sign$pct%)",color=pnlColor,fontSize=12.sp,fontWeight=FontWeight.Medium)
                }
                Row(horizontalArrangement=Arrangement.Start,verticalAlignment=Alignment.CenterVertically){
                    // The parsed profit is passed along with the chart data.
                    PnlMiniChart(displayAssets.pnlChart,pnl,Modifier.size(80.dp,36.dp))
                }
            }
        } else {
            Text(LanguageManager.t("home.loginToView"),color=C_TXT3,fontSize=13.sp)
        }
    }
}
