/*
 * Renders one row of an asset log list for a lazy list. It takes the entry at the given index,
 * maps its type code to a localized label, and shows the label, the coin with its timestamp, an
 * optional balance and a signed, colored amount. Several codes share one label key: for example,
 * both p2p_buy and c2c_buy show assetLog.c2cBuy. Tapping the row writes the entry into the
 * caller-owned selectedLog state, which is how the chosen entry reaches whatever reads that state.
 * A divider follows each row.
 */
package com.beltavex.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.beltavex.app.data.LanguageManager
import com.beltavex.app.data.model.AssetLog

/**
 * The caller passes the whole filtered list plus a position instead of the entry itself, so index
 * must be valid for that same list.
 */
@Composable
internal fun LazyItemScope.AssetLogItem(
    filteredLogs: List<AssetLog>,
    index: Int,
    selectedLog: MutableState<AssetLog?>
) {
    // Throws IndexOutOfBoundsException when index is outside filteredLogs, so the list used to
    // size the lazy list must be the one passed here.
    val log = filteredLogs[index]
    // Zero counts as income, so an amount of 0.0 is shown in green with a plus sign. A negative
    // amount such as -1.5 already carries its own minus sign from formatting.
    val isIncome: Boolean = log.amount >= 0.0
    // Localized label for the log type; unknown types are shown as-is
    val typeName: String = when (log.type) {
        "deposit" -> LanguageManager.t("assetLog.deposit")
        "refund" -> LanguageManager.t("assetLog.refund")
        "reward" -> LanguageManager.t("assetLog.reward")
        "transfer" -> LanguageManager.t("assetLog.transfer")
        "withdraw" -> LanguageManager.t("assetLog.withdraw")
        "pnl" -> LanguageManager.t("assetLog.pnl")
        "trade" -> LanguageManager.t("assetLog.trade")
        "fee" -> LanguageManager.t("assetLog.fee")
        "trade_buy" -> LanguageManager.t("assetLog.buy")
        "trade_sell" -> LanguageManager.t("assetLog.sell")
        "trade_fee" -> LanguageManager.t("assetLog.tradeFee")
        "contract_pnl" -> LanguageManager.t("assetLog.contractPnl")
        "contract_fee" -> LanguageManager.t("assetLog.contractFee")
        "contract_win" -> LanguageManager.t("assetLog.contractWin")
        "contract_lose" -> LanguageManager.t("assetLog.contractLoss")
        "p2p_buy" -> LanguageManager.t("assetLog.c2cBuy")
        "p2p_sell" -> LanguageManager.t("assetLog.c2cSell")
        "p2p_unfreeze" -> LanguageManager.t("assetLog.c2cUnfreeze")
        "p2p_timeout_unfreeze" -> LanguageManager.t("assetLog.c2cTimeoutUnfreeze")
        "c2c_buy" -> LanguageManager.t("assetLog.c2cBuy")
        "c2c_sell" -> LanguageManager.t("assetLog.c2cSell")
        "c2c_cancel" -> LanguageManager.t("assetLog.c2cCancel")
        "otc_bond_freeze" -> LanguageManager.t("assetLog.bondFreeze")
        "otc_bond_refund" -> LanguageManager.t("assetLog.bondRefund")
        "otc_bond_deposit" -> LanguageManager.t("assetLog.bondDeposit")
        "option_order" -> LanguageManager.t("assetLog.optionOrder")
        "option_refund" -> LanguageManager.t("assetLog.optionRefund")
        "option_settle" -> LanguageManager.t("assetLog.optionSettle")
        "option_win" -> LanguageManager.t("assetLog.optionWin")
        "option_lose" -> LanguageManager.t("assetLog.optionLoss")
        "option_pnl" -> LanguageManager.t("assetLog.optionPnl")
        "strategy_subscribe" -> LanguageManager.t("assetLog.strategySub")
        "strategy_unsubscribe" -> LanguageManager.t("assetLog.strategyUnsub")
        "agent_commission" -> LanguageManager.t("assetLog.agentCommission")
        "bond" -> LanguageManager.t("assetLog.bond")
        "appeal_refund" -> LanguageManager.t("assetLog.appealRefund")
        "appeal_receive" -> LanguageManager.t("assetLog.appealReceive")
        "appeal_release" -> LanguageManager.t("assetLog.appealRelease")
        "quick_buy" -> LanguageManager.t("assetLog.quickBuy")
        "quick_sell" -> LanguageManager.t("assetLog.quickSell")
        "quick_cancel" -> LanguageManager.t("assetLog.quickCancel")
        "swap_in" -> LanguageManager.t("assetLog.swapIn")
        "swap_out" -> LanguageManager.t("assetLog.swapOut")
        "swap_fee" -> LanguageManager.t("assetLog.swapFee")
        "stock_buy" -> LanguageManager.t("assetLog.stockBuy")
        "stock_sell" -> LanguageManager.t("assetLog.stockSell")
        "stock_fee" -> LanguageManager.t("assetLog.stockFee")
        "stock_transfer_in" -> LanguageManager.t("assetLog.stockTransferIn")
        "stock_transfer_out" -> LanguageManager.t("assetLog.stockTransferOut")
        "earn_subscribe" -> LanguageManager.t("assetLog.earnSubscribe")
        "earn_redeem" -> LanguageManager.t("assetLog.earnRedeem")
        "earn_interest" -> LanguageManager.t("assetLog.earnInterest")
        "transfer_in" -> LanguageManager.t("assetLog.transferIn")
        "transfer_out" -> LanguageManager.t("assetLog.transferOut")
        "internal_send" -> LanguageManager.t("assetLog.internalSend")
        "internal_receive" -> LanguageManager.t("assetLog.internalReceive")
        else -> log.type
    }
    // The whole row is the tap target. A tap replaces selectedLog's value with this entry. Padding
    // is 16dp horizontally and 10dp vertically.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable { selectedLog.value = log }
            .padding(16.dp, 10.dp),
        Arrangement.Start, Alignment.CenterVertically
    ) {
        // weight(1f) gives the text column all width the amount does not need, so the amount on
        // the right keeps its full width and the column takes the squeeze.
        Column(Modifier.weight(1f)) {
            // Shows the localized label, or the raw type code when no mapping matched.
            Text(
                typeName,
                color = C_TXT,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )
            // Joins coin and creation time with a middle dot, e.g. "BTC · " followed by createdAt
            // exactly as stored.
            Text(
                "" + log.coin + " \u00b7 " + log.createdAt,
                color = C_TXT3,
                fontSize = 11.sp
            )
            // The balance line is skipped only when balance is exactly 0.0. Otherwise it is
            // rounded to four decimals, e.g. 12.345678 becomes "12.3457". String.format uses the
            // default locale, so the decimal separator may be a comma.
            if (log.balance != 0.0) Text(
                LanguageManager.t("common.balanceLabel") + " " + "%.4f".format(log.balance),
                color = C_TXT3,
                fontSize = 11.sp
            )
        }
        // The amount uses six decimals with "+" prefixed only for non-negative values, e.g. 2.5 in
        // USDT gives "+2.500000 USDT" in green, and -0.1 gives "-0.100000 USDT" in red.
        Text(
            "" + (if (isIncome) "+" else "") + "%.6f".format(log.amount) + " " + log.coin,
            color = if (isIncome) C_GREEN else C_RED,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
    }
    // The divider is inset 16dp on both sides to line up with the row's horizontal padding. It is
    // drawn after every row, including the last.
    HorizontalDivider(
        Modifier.padding(horizontal = 16.dp),
        color = C_DIV
    )
}
