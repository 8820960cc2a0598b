// Stand-in for the exchange backend (not the real server): account settings — preset avatars (seed-account.json, drawn as
// PNG discs), avatar upload and choice, nickname, password, 2FA setup/confirm/disable with RFC 6238 codes (Totp).
package com.beltavex.stub

import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

object AccountRoutes : Area {
    /** Preset avatar colours by id. */
    private var presets = mapOf<Int, String>()
    /** Secrets given by 2fa/setup, waiting for a first right code. */
    private val pending = mutableMapOf<Long, String>()

    override fun reset() {
        presets = Seed.file("seed-account.json").arr("preset_avatars").associate { it.num("id").toInt() to it.str("color") }
        pending.clear()
    }

    private fun presetUrl(id: Int) = "api/v1/avatar/preset/$id"
    private fun png(hex: String): ByteArray {
        val img = BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB)
        img.createGraphics().apply { color = Color.decode(hex); fillOval(0, 0, 96, 96); dispose() }
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    override fun register() {
        Router.get("api/v1/avatars/preset") { presets.keys.map { mapOf("id" to it, "url" to presetUrl(it)) } }
        Router.get("api/v1/avatar/preset/{id}") { r ->
            r.p("id").toIntOrNull()?.let { presets[it] }?.let { MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(png(it))) }
                ?: MockResponse().setResponseCode(404)
        }
        Router.post("api/v1/avatar/select") { r ->
            val u = r.me(); val id = r.s("avatar_id").toDoubleOrNull()?.toInt()
            if (id == null || id !in presets) fail(1, "unknown avatar")
            u.avatar = StubServer.baseUrl + presetUrl(id)
            mapOf("avatar" to u.avatar)
        }
        Router.post("api/v1/profile/avatar") { r ->
            val u = r.me()
            u.avatar = Db.saveImage(r.parts.find { it.name == "avatar" && it.bytes.isNotEmpty() } ?: fail(1, "no image"))
            mapOf("avatar" to u.avatar)
        }
        Router.put("api/v1/profile") { r ->
            val u = r.me(); val n = r.s("nickname").trim()
            if (n.isEmpty() || n.length > 20) fail(1, "nickname must have 1 to 20 characters")
            u.nickname = n
            Db.userJson(u)
        }
        Router.put("api/v1/password") { r ->
            val u = r.me()
            if (r.s("old_password") != u.password) fail(1, "incorrect old password")
            if (r.s("new_password").length < 6) fail(1, "password must be at least 6 characters")
            u.password = r.s("new_password"); null
        }
        Router.post("api/v1/2fa/setup") { r ->
            val u = r.me()
            if (u.twofa) fail(1, "2FA is already on")
            val s = Totp.newSecret(); pending[u.id] = s
            mapOf("secret" to s, "otpauth" to "otpauth://totp/Beltavex:${u.email.ifEmpty { u.phone }}?secret=$s&issuer=Beltavex", "qr_url" to "")
        }
        Router.post("api/v1/2fa/confirm") { r ->
            val u = r.me(); val s = pending[u.id]
            if (s == null || s != r.s("secret")) fail(1, "set up 2FA first")
            if (!Totp.check(s, r.s("code"))) fail(1, "invalid 2FA code")
            u.totpSecret = s; u.twofa = true; pending.remove(u.id); null
        }
        Router.post("api/v1/2fa/disable") { r ->
            val u = r.me()
            if (!u.twofa) fail(1, "2FA is not on")
            if (!Totp.check(u.totpSecret, r.s("code"))) fail(1, "invalid 2FA code")
            u.twofa = false; u.totpSecret = ""; null
        }
    }
}
