/*
 * Pairs a preset avatar's numeric id with its image url.
 */
package com.beltavex.app.data.model

data class PresetAvatar(val id: Int = 0, val url: String = "")
