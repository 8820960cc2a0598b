// Stand-in for the exchange backend (not the real server): RFC 6238 one-time codes (HMAC-SHA1, 30 s, 6 digits, base32 secret).
package com.beltavex.stub

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.random.Random

object Totp {
    private const val ALPHA = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"

    /** The code for [secret] at [sec] (Unix seconds). */
    fun code(secret: String, sec: Long = System.currentTimeMillis() / 1000): String {
        val h = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(base32(secret), "HmacSHA1")) }.doFinal(ByteBuffer.allocate(8).putLong(sec / 30).array())
        val o = h[19].toInt() and 15
        val bin = ((h[o].toInt() and 0x7f) shl 24) or ((h[o + 1].toInt() and 0xff) shl 16) or ((h[o + 2].toInt() and 0xff) shl 8) or (h[o + 3].toInt() and 0xff)
        return "%06d".format(bin % 1_000_000)
    }

    /** Accepts the current step and one step either side (clock drift). */
    fun check(secret: String, code: String): Boolean {
        val now = System.currentTimeMillis() / 1000
        return secret.isNotEmpty() && (-1..1).any { code(secret, now + it * 30) == code.trim() }
    }

    fun newSecret(): String = (1..16).map { ALPHA[Random.nextInt(32)] }.joinToString("")

    private fun base32(s: String): ByteArray {
        val out = ByteArrayOutputStream(); var buf = 0; var bits = 0
        for (c in s.uppercase()) {
            val v = ALPHA.indexOf(c); if (v < 0) continue
            buf = ((buf shl 5) or v) and 0xffff; bits += 5
            if (bits >= 8) { bits -= 8; out.write((buf shr bits) and 0xff) }
        }
        return out.toByteArray()
    }
}
