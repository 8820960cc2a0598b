package com.beltavex.app.ui

import androidx.compose.ui.graphics.Color

// Colours of the US stock pages, after OkexApp.kt's C_* palette.
val ST_TXT   = C_TXT
val ST_TXT3  = C_TXT3
val ST_GREEN = C_GREEN
val ST_RED   = C_RED
val ST_DIV   = C_DIV
val ST_CARD  = Color(0xFFFFFFFF)
