/*
 * Click handler that shows the localized link-copied toast and does nothing else.
 */
package com.beltavex.app.ui

import com.beltavex.app.data.LanguageManager

class CopyLinkAction(private val showToast: (String) -> Unit) : () -> Unit {
    override fun invoke() {
        showToast(LanguageManager.t("orbit_linkCopied"))
    }
}
