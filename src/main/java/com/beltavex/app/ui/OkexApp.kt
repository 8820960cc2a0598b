/*
 * Defines a shared color palette and a set of icons that draw themselves on a Compose Canvas
 * instead of loading image resources. Each icon takes a Modifier, which decides the canvas size,
 * and a color. Coordinates are worked out as fractions of the canvas width or height, so shapes
 * scale with whatever size the caller gives. Stroke widths start as dp and are converted to pixels
 * inside the draw scope, so lines keep the same physical thickness at any icon size. The icons are
 * independent top-level functions that share no state.
 */
package com.beltavex.app.ui

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

// ============================================================
// 颜色常量
// ============================================================
val C_BG           = Color(0xFFFFFFFF)
val C_CARD         = Color(0xFFF5F5F5)
val C_TXT          = Color(0xFF121212)
val C_TXT2         = Color(0xFF6B7280)
val C_TXT3         = Color(0xFF9E9E9E)
val C_DIV          = Color(0xFFF0F0F0)
val C_BORDER       = Color(0xFFE8E8E8)
val C_GREEN        = Color(0xFF2E7D32)
val C_GREEN_LIGHT  = Color(0xFFE8F5E9)
val C_RED          = Color(0xFFD32F2F)
val C_RED_LIGHT    = Color(0xFFFFEBEE)
val C_ORANGE       = Color(0xFFF7931A)
val C_BLUE         = Color(0xFF627EEA)
val C_YELLOW       = Color(0xFFC2A633)
val C_DARK         = Color(0xFF333333)
/**
 * C_BG2 and C_BDR hold the same values as C_DIV and C_BORDER.
 */
val C_BG2          = Color(0xFFF0F0F0)
val C_BDR          = Color(0xFFE8E8E8)

// ============================================================
// 图标系统 —— Canvas 自绘
// ============================================================

@Composable
fun IcoHome(modifier: Modifier = Modifier, color: Color = C_TXT) = Canvas(modifier) {
    val w = size.width; val h = size.height
    // Each square is 35% of the width, pushed in by a 2dp gap. On a 24px canvas at density 1, the
    // squares sit at x=2 and x=14 and end at 22.4, leaving a margin on the right and bottom. The
    // height comes from w, so the squares stay square.
    val s = w * 0.35f; val gap = 2.dp.toPx()
    val rr = CornerRadius(gap, gap)
    drawRoundRect(color, Offset(gap, gap), Size(s, s), rr)
    drawRoundRect(color, Offset(w / 2 + gap, gap), Size(s, s), rr)
    drawRoundRect(color, Offset(gap, h / 2 + gap), Size(s, s), rr)
    drawRoundRect(color, Offset(w / 2 + gap, h / 2 + gap), Size(s, s), rr)
}

@Composable
fun IcoExplore(modifier: Modifier = Modifier, color: Color = C_TXT) = Canvas(modifier) {
    val w = size.width; val h = size.height
    val p = Path().apply {
        // The diamond's four vertices sit 8% in from the midpoint of each edge.
        moveTo(w * 0.5f, h * 0.08f); lineTo(w * 0.92f, h * 0.5f)
        lineTo(w * 0.5f, h * 0.92f); lineTo(w * 0.08f, h * 0.5f); close()
    }
    drawPath(p, color)
}

@Composable
fun IcoTrade(modifier: Modifier = Modifier, color: Color = Color.White) = Canvas(modifier) {
    val w = size.width; val h = size.height
    val s = 2.dp.toPx()
    // This local helper captures the icon color, with s as the default width. The arrowhead
    // strokes pass a thinner width.
    fun line(x1: Float, y1: Float, x2: Float, y2: Float, sw: Float = s) {
        drawLine(color, Offset(x1, y1), Offset(x2, y2), sw, StrokeCap.Round)
    }
    // 左右两个箭头与中间竖线
    line(w * 0.2f, h * 0.5f, w * 0.42f, h * 0.5f)
    // Each arrowhead is two short strokes from the tip (20% or 80% of the width) back toward the
    // shaft, ending at 32% and 68% of the height.
    line(w * 0.2f, h * 0.5f, w * 0.26f, h * 0.32f, s * 0.7f)
    line(w * 0.2f, h * 0.5f, w * 0.26f, h * 0.68f, s * 0.7f)
    line(w * 0.8f, h * 0.5f, w * 0.58f, h * 0.5f)
    line(w * 0.8f, h * 0.5f, w * 0.74f, h * 0.32f, s * 0.7f)
    line(w * 0.8f, h * 0.5f, w * 0.74f, h * 0.68f, s * 0.7f)
    line(w * 0.5f, h * 0.22f, w * 0.5f, h * 0.78f, s * 0.8f)
}

@Composable
fun IcoOrbit(modifier: Modifier = Modifier, color: Color = C_TXT) = Canvas(modifier) {
    val w = size.width; val h = size.height
    val cx = w * 0.5f; val cy = h * 0.5f
    val r = w * 0.28f
    drawCircle(color, r, Offset(cx, cy))
    // The orbit ellipse is 45% of the width by 12% of the height before it is tilted.
    val rx = w * 0.45f; val ry = h * 0.12f
    val path = Path()
    // 椭圆轨道倾斜 -30°
    val tilt = -PI.toFloat() / 6f
    // Thirty-seven points step t by π/18 (10°) from 0 to 2π, so the last point repeats the first
    // and the outline meets itself without close().
    for (i in 0..36) {
        val t = i * PI.toFloat() / 18f
        // Applies a rotation by tilt to the ellipse point (rx·cos t, ry·sin t), then shifts it to
        // the centre.
        val ox = cx + (rx * cos(t) * cos(tilt) - ry * sin(t) * sin(tilt))
        val oy = cy + (rx * cos(t) * sin(tilt) + ry * sin(t) * cos(tilt))
        if (i == 0) path.moveTo(ox, oy) else path.lineTo(ox, oy)
    }
    drawPath(path, color, style = Stroke(width = 1.5f.dp.toPx()))
}

@Composable
fun IcoAssets(modifier: Modifier = Modifier, color: Color = C_TXT) = Canvas(modifier) {
    val w = size.width; val h = size.height
    val cx = w * 0.5f; val cy = h * 0.5f; val r = w * 0.42f
    val s = 1.2f.dp.toPx()
    // 饼图扇形
    drawArc(color, 0f, 270f, true,
        Offset(cx - r, cy - r), Size(r * 2, r * 2))
    drawCircle(color, r, Offset(cx, cy),
        style = Stroke(width = s))
    // This line runs into the empty quarter at 45°, reaching about 0.99r. The next line runs
    // straight up to the edge of the filled slice.
    drawLine(color, Offset(cx, cy), Offset(cx + r * 0.7f, cy - r * 0.7f), s, StrokeCap.Round)
    drawLine(color, Offset(cx, cy), Offset(cx, cy - r), s, StrokeCap.Round)
}

@Composable
fun IcoSearch(modifier: Modifier = Modifier, c: Color = C_TXT3) = Canvas(modifier) {
    val w = size.width
    val s = 1.8.dp.toPx()
    val r = w * 0.32f
    // The y coordinates reuse w, so the icon assumes a square canvas. Along the diagonal the lens
    // rim is at about 0.35 + 0.32/√2 ≈ 0.576 of the width, so the handle starting at 0.58 begins
    // right at the rim.
    drawCircle(c, r, Offset(w * 0.35f, w * 0.35f), style = Stroke(width = s))
    drawLine(c, Offset(w * 0.58f, w * 0.58f), Offset(w * 0.85f, w * 0.85f), s, StrokeCap.Round)
}

@Composable
fun IcoDropdown(modifier: Modifier = Modifier, c: Color = C_TXT3) = Canvas(modifier) {
    val w = size.width; val s = 1.8.dp.toPx()
    val p = Path().apply {
        // This is an open stroke forming a downward chevron, so it has no fill.
        moveTo(w * 0.2f, w * 0.35f); lineTo(w * 0.5f, w * 0.65f); lineTo(w * 0.8f, w * 0.35f)
    }
    drawPath(p, c, style = Stroke(width = s, cap = StrokeCap.Round))
}

@Composable
fun IcoArrow(modifier: Modifier = Modifier, c: Color = C_TXT3) = Canvas(modifier) {
    val w = size.width; val h = size.height; val s = 1.8.dp.toPx()
    // This chevron points left, with its apex at 30% of the width and half the height.
    val p = Path().apply { moveTo(w * 0.7f, h * 0.2f); lineTo(w * 0.3f, h * 0.5f); lineTo(w * 0.7f, h * 0.8f) }
    drawPath(p, c, style = Stroke(width = s, cap = StrokeCap.Round))
}

@Composable
fun IcoEye(modifier: Modifier = Modifier, c: Color = C_TXT3) = Canvas(modifier) {
    val w = size.width; val h = size.height; val s = 1.8.dp.toPx()
    val p = Path().apply {
        // The two cubics share their endpoints at 12% and 88% of the width. Control points at 20%
        // and 80% of the height bend them into upper and lower lids. The pupil radius is 10% of
        // the width.
        moveTo(w * 0.12f, h * 0.5f); cubicTo(w * 0.28f, h * 0.2f, w * 0.72f, h * 0.2f, w * 0.88f, h * 0.5f)
    }
    val p2 = Path().apply {
        moveTo(w * 0.12f, h * 0.5f); cubicTo(w * 0.28f, h * 0.8f, w * 0.72f, h * 0.8f, w * 0.88f, h * 0.5f)
    }
    drawPath(p, c, style = Stroke(width = s, cap = StrokeCap.Round))
    drawPath(p2, c, style = Stroke(width = s, cap = StrokeCap.Round))
    drawCircle(c, w * 0.1f, Offset(w * 0.5f, h * 0.5f))
}

@Composable
fun IcoScan(modifier: Modifier = Modifier, c: Color = C_TXT3) = Canvas(modifier) {
    // Each corner mark is a single horizontal stroke 5% of the width long. The y values use w, so
    // a square canvas is assumed.
    val w = size.width; val s = 1.8.dp.toPx()
    // 左上
    drawLine(c, Offset(w * 0.2f, w * 0.15f), Offset(w * 0.15f, w * 0.15f), s, StrokeCap.Round)
    // 右上
    drawLine(c, Offset(w * 0.85f, w * 0.15f), Offset(w * 0.8f, w * 0.15f), s, StrokeCap.Round)
    // 左下
    drawLine(c, Offset(w * 0.2f, w * 0.85f), Offset(w * 0.15f, w * 0.85f), s, StrokeCap.Round)
    // 右下
    drawLine(c, Offset(w * 0.85f, w * 0.85f), Offset(w * 0.8f, w * 0.85f), s, StrokeCap.Round)
}

@Composable
fun IcoGift(modifier: Modifier = Modifier, c: Color = C_TXT) = Canvas(modifier) {
    val w = size.width; val h = size.height; val s = 1.8.dp.toPx()
    // 盒子
    drawRect(c, Offset(w * 0.12f, h * 0.35f), Size(w * 0.76f, h * 0.5f), style = Stroke(width = s, cap = StrokeCap.Round))
    // 竖带
    drawLine(c, Offset(w * 0.5f, h * 0.35f), Offset(w * 0.5f, h * 0.85f), s, StrokeCap.Round)
    // 横带
    drawLine(c, Offset(w * 0.12f, h * 0.6f), Offset(w * 0.88f, h * 0.6f), s, StrokeCap.Round)
    // 蝴蝶结
    val bow = Path().apply { moveTo(w * 0.35f, h * 0.1f); lineTo(w * 0.5f, h * 0.35f); lineTo(w * 0.65f, h * 0.1f) }
    // The bow is a V from the top corners (35% and 65% of the width) down to where the vertical
    // ribbon meets the box top, at 35% of the height.
    drawPath(bow, c, style = Stroke(width = s, cap = StrokeCap.Round, join = StrokeJoin.Round))
}

@Composable
fun IcoCard(modifier: Modifier = Modifier, c: Color = C_TXT) = Canvas(modifier) {
    val w = size.width; val h = size.height; val s = 1.8.dp.toPx()
    val rr = CornerRadius(2.dp.toPx(), 2.dp.toPx())
    // The card outline spans 80% by 60% of the canvas, starting 22% down, so its bottom edge is at
    // 82%.
    drawRoundRect(c, Offset(w * 0.1f, h * 0.22f), Size(w * 0.8f, h * 0.6f),
        rr, style = Stroke(width = s, cap = StrokeCap.Round))
    drawLine(c, Offset(w * 0.15f, h * 0.5f), Offset(w * 0.85f, h * 0.5f), s, StrokeCap.Round)
    // This thinner stroke runs from the middle divider down to the card's bottom edge at 82% of
    // the height.
    drawLine(c, Offset(w * 0.5f, h * 0.5f), Offset(w * 0.5f, h * 0.82f), s * 0.7f, StrokeCap.Round)
    // A small filled dot sits in the upper-left panel above the divider.
    drawCircle(c, w * 0.05f, Offset(w * 0.3f, h * 0.35f))
}
