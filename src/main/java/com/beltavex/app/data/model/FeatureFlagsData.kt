/*
 * Wraps the flag set; features stays null when absent, so FeatureFlags' own defaults apply only
 * once it is present.
 */
package com.beltavex.app.data.model

data class FeatureFlagsData(val features: FeatureFlags? = null)
