/*
 * Describes a sign-in provider by its key, display label and icon, all defaulting empty.
 */
package com.beltavex.app.data.model

data class OAuthProvider(
    val provider: String = "",
    val label: String = "",
    val icon: String = ""
)
