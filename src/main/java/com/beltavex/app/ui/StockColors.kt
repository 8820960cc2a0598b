package com.beltavex.app.ui

import androidx.compose.ui.graphics.Color

// Colours of the US stock pages, after OkexApp.kt's C_* palette.
val ST_TXT   = Color(0xFF121212)
val ST_TXT3  = Color(0xFF9E9E9E)
val ST_GREEN = Color(0xFF2E7D32)
val ST_RED   = Color(0xFFD32F2F)
val ST_DIV   = Color(0xFFF0F0F0)
val ST_CARD  = Color(0xFFFFFFFF)
