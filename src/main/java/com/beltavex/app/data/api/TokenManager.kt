/*
 * Holds the login session (token, user id, e-mail and nickname) in memory and writes each change
 * through to a private SharedPreferences file. Values persist only after init() has run, because
 * the setters write nothing while prefs is null.
 */
package com.beltavex.app.data.api

import android.content.Context
import android.content.SharedPreferences

// The login session, kept in SharedPreferences so that it survives a restart.
object TokenManager {
    private var prefs: SharedPreferences? = null

    var token: String = ""
        set(v) { field = v; prefs?.edit()?.putString("token", v)?.apply() }
    var userId: Long = 0L
        set(v) { field = v; prefs?.edit()?.putLong("user_id", v)?.apply() }
    var userEmail: String = ""
        set(v) { field = v; prefs?.edit()?.putString("user_email", v)?.apply() }
    var userNickname: String = ""
        set(v) { field = v; prefs?.edit()?.putString("user_nickname", v)?.apply() }

    fun init(context: Context) {
        val p = context.applicationContext.getSharedPreferences("cex_session", Context.MODE_PRIVATE)
        // prefs stays null while the stored values load, so the setters fill the fields without
        // writing them straight back.
        prefs = null
        token = p.getString("token", "") ?: ""
        userId = p.getLong("user_id", 0L)
        userEmail = p.getString("user_email", "") ?: ""
        userNickname = p.getString("user_nickname", "") ?: ""
        prefs = p
    }

    fun isLoggedIn(): Boolean = token.isNotEmpty()
    @JvmName("currentToken") fun getToken(): String = token
    @JvmName("currentUserNickname") fun getUserNickname(): String = userNickname

    // Log out: forget the session.
    fun clear() { token = ""; userId = 0L; userEmail = ""; userNickname = "" }
}
