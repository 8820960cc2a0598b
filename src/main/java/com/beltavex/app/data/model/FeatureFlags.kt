package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Feature toggles. By default every feature is enabled and maintenance mode is off.
 */
data class FeatureFlags(
    @SerializedName("earn_enabled") val earnEnabled: Boolean = true,
    @SerializedName("copy_trading_enabled") val copyTradingEnabled: Boolean = true,
    @SerializedName("strategy_enabled") val strategyEnabled: Boolean = true,
    @SerializedName("contract_enabled") val contractEnabled: Boolean = true,
    @SerializedName("option_enabled") val optionEnabled: Boolean = true,
    @SerializedName("c2c_enabled") val c2cEnabled: Boolean = true,
    @SerializedName("web3_enabled") val web3Enabled: Boolean = true,
    @SerializedName("swap_enabled") val swapEnabled: Boolean = true,
    @SerializedName("stock_trading") val stockTrading: Boolean = true,
    @SerializedName("maintenance_mode") val maintenanceMode: Boolean = false,
    @SerializedName("kyc_enabled") val kycEnabled: Boolean = true,
    @SerializedName("agent_enabled") val agentEnabled: Boolean = true
)
