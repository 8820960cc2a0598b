/*
 * Shows a coin icon for a ticker by looking up a drawable whose name comes from the ticker,
 * decoding it at half resolution and keeping it in a shared cache. If no drawable exists or
 * decoding throws, it draws a filled circle with a symbol or letter instead.
 */
package com.beltavex.app.ui

import android.graphics.BitmapFactory
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Collections

/**
 * Shared by every CoinImage call; only decoded bitmaps are reused, since getOrPut treats a stored
 * null as missing.
 */
private val bitmapCache = Collections.synchronizedMap(mutableMapOf<String, android.graphics.Bitmap?>())

@Composable
fun CoinImage(
    base: String,
    size: Dp = 32.dp,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val name = remember(base) {
        // Android resource names cannot start with a digit, so 1INCH maps to coin_1inch; BTC
        // becomes btc.
        if (base.equals("1INCH", ignoreCase = true)) "coin_1inch" else base.lowercase()
    }

    val bitmap = remember(name) {
        bitmapCache.getOrPut(name) {
            // getIdentifier returns 0 when no drawable has this name, which sends the call to the
            // fallback below.
            val resId = context.resources.getIdentifier(name, "drawable", context.packageName)
            if (resId != 0) {
                try {
                    // An inSampleSize of 2 halves width and height, so a 128x128 image decodes as
                    // 64x64.
                    val opts = BitmapFactory.Options().apply { inSampleSize = 2 }
                    BitmapFactory.decodeResource(context.resources, resId, opts)
                } catch (_: Exception) {
                    null
                }
            } else {
                null
            }
        }
    }

    if (bitmap != null) {
        Image(
            bitmap = bitmap.asImageBitmap(),
            contentDescription = base,
            modifier = modifier.size(size),
            contentScale = ContentScale.Fit
        )
    } else {
        // Fallback: colored letter circle
        val letter = base.take(1).uppercase()
        // Symbols exist only for BTC, ETH and USDT; other tickers show their first letter, so sol
        // gives S.
        val (bgColor, fgColor, displayLetter) = when (base.uppercase()) {
            "BTC" -> Triple(Color(0xFFFFF3E0), Color(0xFFF7931A), "₿")
            "ETH" -> Triple(Color(0xFFEDE7F6), Color(0xFF627EEA), "Ξ")
            "USDT" -> Triple(Color(0xFFE8F5E9), Color(0xFF26A65B), "₮")
            else -> Triple(Color(0xFFE8F5E9), Color(0xFF2E7D32), letter)
        }
        Box(
            modifier = modifier.size(size),
            contentAlignment = Alignment.Center
        ) {
            Canvas(modifier = Modifier.size(size)) {
                drawCircle(color = bgColor)
            }
            // Font size is 38% of the icon size: the default 32.dp gives about 12.2 sp.
            Text(
                text = displayLetter,
                color = fgColor,
                fontSize = (size.value * 0.38f).sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
