/*
 * Click handler that navigates to a chat route built from the notification's order id, for example
 * c2c_chat:42.
 */
package com.beltavex.app.ui

import com.beltavex.app.data.model.C2CNotification

internal class OpenC2CChatAction(
    private val onNavigate: (String) -> Unit,
    private val n: C2CNotification
) : () -> Unit {
    override fun invoke() {
        onNavigate("c2c_chat:${n.orderId}")
    }
}
