// Stand-in for the exchange backend (not the real server): register, login (2FA, verify code), verify-code mail, profile.
package com.beltavex.stub

import kotlin.random.Random

object AuthRoutes : Area {
    private fun digits(s: String) = s.filter(Char::isDigit)
    /** The user with this email, or with this phone (with or without its country code). */
    fun find(account: String): User? = Db.users.find { u ->
        if (account.contains('@')) u.email.equals(account, true)
        else u.phone.isNotEmpty() && digits(account).length >= 7 && digits(u.phone).endsWith(digits(account))
    }
    private fun auth(u: User) = mapOf("token" to Db.issueToken(u), "user_id" to u.id, "email" to u.email, "nickname" to u.nickname, "avatar" to u.avatar)

    override fun register() {
        Router.post("api/v1/register") { r ->
            val email = r.s("email").trim().lowercase(); val phone = r.s("phone").trim(); val pw = r.s("password")
            if (email.isEmpty() && phone.isEmpty()) fail(1, "email or phone required")
            if (email.isNotEmpty() && !email.contains('@')) fail(1, "invalid email")
            if (pw.length < 6) fail(1, "password must be at least 6 characters")
            if (email.isNotEmpty() && find(email) != null) fail(1, "email already registered")
            if (phone.isNotEmpty() && find(phone) != null) fail(1, "phone already registered")
            val vc = r.s("verify_code")
            if (vc.isNotEmpty() && Db.codes[r.s("verify_target").ifEmpty { email.ifEmpty { phone } }] != vc) fail(1, "invalid verify code")
            val invite = r.s("inviteCode").ifEmpty { r.s("invite_code") }.trim()
            val inviter = if (invite.isEmpty()) null else Db.users.find { it.inviteCode.equals(invite, true) } ?: fail(1, "invalid invite code")
            val id = (Db.users.maxOfOrNull { it.id } ?: 0) + 1
            val u = User(id, email, phone, pw, email.substringBefore('@').ifEmpty { "User" + phone.takeLast(4) })
            u.inviteCode = "BX%04d".format(id); u.invitedBy = inviter?.inviteCode ?: ""
            Db.users += u
            auth(u)
        }
        // code 2: 2FA on and no code sent; code 3: a verify code is required and missing (empty message: the app shows its own prompt)
        Router.post("api/v1/login") { r ->
            val acc = r.s("account").trim()
            val u = find(acc)
            if (u == null || u.password != r.s("password")) fail(1, "incorrect account or password")
            if (u.twofa) {
                if (r.s("twofa_code").isBlank()) fail(2, "")
                if (!Totp.check(u.totpSecret, r.s("twofa_code"))) fail(1, "invalid 2FA code")
            }
            if (u.verifyLogin) {
                val target = r.s("verify_target").ifEmpty { acc }
                if (r.s("verify_code").isBlank()) fail(3, "")
                if (Db.codes[target] != r.s("verify_code").trim()) fail(1, "invalid verify code")
                Db.codes.remove(target)
            }
            auth(u)
        }
        // The code goes to the console, as a mail or SMS service would deliver it.
        Router.post("api/v1/verify-code/send") { r ->
            val target = listOf("target", "email", "phone", "account").map { r.s(it).trim() }.firstOrNull { it.isNotEmpty() } ?: fail(1, "email or phone required")
            val code = "%06d".format(Random.nextInt(1_000_000))
            Db.codes[target] = code
            println("[stub mail] code for $target: $code")
            mapOf("target" to target, "expires_in" to 300)
        }
        Router.get("api/v1/profile") { r -> Db.userJson(r.me()) }
    }
}
