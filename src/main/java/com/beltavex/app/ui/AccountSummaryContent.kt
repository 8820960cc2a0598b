/*
 * Draws the stock account funds card from one StockAccountSummaryData. The card shows total equity
 * as a large figure, four fund columns, and an unrealized profit-and-loss row that appears only
 * when that value parses to a non-zero number. Every amount is shown as the string it arrives as,
 * prefixed with "$".
 */
package com.beltavex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.beltavex.app.data.LanguageManager
import com.beltavex.app.data.model.StockAccountSummaryData

/** 账户资金总览卡片内容 */
class AccountSummaryContent(
    private val summary: StockAccountSummaryData,
) {

    /**
     * Declared as an operator extension on ColumnScope, so a caller inside a Column runs it as
     * with(AccountSummaryContent(summary)) { invoke() }.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Column(
            modifier = Modifier
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // 标题 + 总股权
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = LanguageManager.t("stock_accountFunds"),
                    color = ST_TXT,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    text = LanguageManager.t("stock_totalEquity"),
                    color = ST_TXT3,
                    fontSize = 11.sp,
                )
            }

            // 总股权大数字
            Text(
                text = "$${summary.totalEquity}",
                color = ST_TXT,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
            )

            HorizontalDivider(color = ST_DIV)

            // 资金列（4列：可用、冻结、未结算、总市值）
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Each FundCol receives this Row's scope as its first argument. In "$${...}" the
                // first $ is a literal dollar sign, so "1200.50" shows as $1200.50.
                FundCol(this, LanguageManager.t("assets_available"),   "$${summary.availableUsd}")
                FundCol(this, LanguageManager.t("assetLog_frozen"),    "$${summary.frozenUsd}")
                FundCol(this, LanguageManager.t("stock_pendingSettlement"),   "$${summary.unsettledUsd}")
                FundCol(this, LanguageManager.t("stock_marketCap"),   "$${summary.totalMarketValue}")
            }

            // 未实现盈亏
            val pnlVal = summary.totalUnrealizedPnL.toDoubleOrNull() ?: 0.0
            if (pnlVal != 0.0) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(LanguageManager.t("stock_floatingPnl"), color = ST_TXT3, fontSize = 12.sp)
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // The sign picks the colour: "-12.5" is red and "3.2" is green. The
                        // percentage beside it uses the same colour and is shown as given.
                        Text(
                            "$${summary.totalUnrealizedPnL}",
                            color = if (pnlVal > 0) ST_GREEN else ST_RED,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                        Text(
                            "(${summary.totalUnrealizedPct}%)",
                            color = if (pnlVal > 0) ST_GREEN else ST_RED,
                            fontSize = 11.sp,
                        )
                    }
                }
            }

        }
    }
}
