/*
 * Keeps app-wide feature flags in observable state and fills them from one backend request. load()
 * starts that request on an IO coroutine and replaces the flags when the response succeeds. If the
 * request throws, the loaded marker is cleared so that a later load() call tries again. The
 * getters read whichever flags value is current.
 */
package com.beltavex.app.data

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.beltavex.app.data.api.ApiClient
import com.beltavex.app.data.model.FeatureFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Global feature flags manager. Fetches the flags from the backend once;
 * if the fetch fails, the current flags are kept.
 */
object FeaturesManager {
    private const val TAG = "FeaturesManager"
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Observable Compose state, so readers recompose when the fetch replaces it.
     */
    val flags: MutableState<FeatureFlags> = mutableStateOf(FeatureFlags())
    private var loaded = false

    fun load() {
        if (loaded) return
        // Set before launching, so calls made while a fetch is running return early.
        loaded = true
        scope.launch {
            try {
                val resp = ApiClient.cexApi.getFeatures()
                // A nonzero code or null features keeps the current flags and leaves loaded set.
                if (resp.code == 0 && resp.data?.features != null) {
                    flags.value = resp.data.features
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to load feature flags", e)
                // keep the current flags and allow a later retry
                loaded = false
            }
        }
    }

    // Convenience accessors
    val earnEnabled get() = flags.value.earnEnabled
    val copyTradingEnabled get() = flags.value.copyTradingEnabled
    val strategyEnabled get() = flags.value.strategyEnabled
    val c2cEnabled get() = flags.value.c2cEnabled
    val web3Enabled get() = flags.value.web3Enabled
    val swapEnabled get() = flags.value.swapEnabled
    val stockTrading get() = flags.value.stockTrading
    val kycEnabled get() = flags.value.kycEnabled
    val agentEnabled get() = flags.value.agentEnabled
}
