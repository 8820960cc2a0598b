/*
 * Wraps the backend's login, registration and profile calls so that each returns a Result and
 * never throws to the caller. A response counts as success only when its code is 0 and it carries
 * data; login and registration then copy the token, user id, email and nickname into TokenManager
 * before returning. Any other response becomes a failure carrying the server's message, or a
 * translated fallback when that message is empty. Login maps codes 2 and 3 to Require2FAException
 * and RequireVerifyException, so the caller can ask for the missing code and call login again with
 * it. Thrown errors get their text from parseErrorMessage.
 */
package com.beltavex.app.data.repository

import com.beltavex.app.data.LanguageManager
import com.beltavex.app.data.api.ApiClient
import com.beltavex.app.data.api.CexApi
import com.beltavex.app.data.api.TokenManager
import com.beltavex.app.data.model.AuthResponse
import com.beltavex.app.data.model.LoginRequest
import com.beltavex.app.data.model.RegisterRequest
import com.beltavex.app.data.model.UserInfo

class AuthRepository {
    private val api: CexApi = ApiClient.cexApi

    /**
     * The last four parameters default to empty strings; a first attempt usually leaves them
     * empty, and a retry after code 2 or 3 fills in the code the user entered.
     */
    suspend fun login(email: String, password: String, inviteCode: String = "", twofaCode: String = "", verifyCode: String = "", verifyTarget: String = ""): Result<AuthResponse> {
        return try {
            val resp = api.login(LoginRequest(email, password, inviteCode, twofaCode, verifyCode, verifyTarget))
            // Code 0 with null data is not treated as success; it skips the 2 and 3 checks and
            // ends in the generic loginFailed branch.
            if (resp.code == 0 && resp.data != null) {
                // TokenManager is written only on this branch, so a failed login leaves whatever
                // values it already held untouched.
                TokenManager.token = resp.data.token
                TokenManager.userId = resp.data.userId
                TokenManager.userEmail = resp.data.email
                TokenManager.userNickname = resp.data.nickname
                Result.success(resp.data)
            } else if (resp.code == 2) {
                // For example, code 2 with message "" gives a Require2FAException whose text is
                // the translation of login.enterGoogle2faCode.
                Result.failure(Require2FAException(resp.message.takeIf { it.isNotEmpty() } ?: LanguageManager.t("login.enterGoogle2faCode")))
            } else if (resp.code == 3) {
                Result.failure(RequireVerifyException(resp.message.takeIf { it.isNotEmpty() } ?: LanguageManager.t("login.enterVerifyCode")))
            } else {
                Result.failure(Exception(resp.message.takeIf { it.isNotEmpty() } ?: LanguageManager.t("login.loginFailed")))
            }
        } catch (e: Exception) {
            // Every thrown error becomes a plain Exception, so the 2FA and verify exception types
            // can come only from the response code and never from an HTTP error body.
            Result.failure(Exception(parseErrorMessage(e, LanguageManager.t("login.loginFailed"))))
        }
    }

    /**
     * Unlike login, no response code gets its own exception type here; every non-success response
     * is a plain failure.
     */
    suspend fun register(email: String, password: String, phone: String = "", inviteCode: String = "", verifyCode: String = "", verifyTarget: String = ""): Result<AuthResponse> {
        return try {
            val resp = api.register(RegisterRequest(email, password, phone, inviteCode, verifyCode, verifyTarget))
            if (resp.code == 0 && resp.data != null) {
                TokenManager.token = resp.data.token
                TokenManager.userId = resp.data.userId
                TokenManager.userEmail = resp.data.email
                TokenManager.userNickname = resp.data.nickname
                Result.success(resp.data)
            } else {
                Result.failure(Exception(resp.message.takeIf { it.isNotEmpty() } ?: LanguageManager.t("login.registrationFailed")))
            }
        } catch (e: Exception) {
            Result.failure(Exception(parseErrorMessage(e, LanguageManager.t("login.registrationFailed"))))
        }
    }

    /**
     * Only reads the profile; TokenManager is not updated even on success.
     */
    suspend fun getProfile(): Result<UserInfo> {
        return try {
            val resp = api.getProfile()
            if (resp.code == 0 && resp.data != null) {
                Result.success(resp.data)
            } else {
                Result.failure(Exception(resp.message.takeIf { it.isNotEmpty() } ?: LanguageManager.t("api.getUserInfoFailed")))
            }
        } catch (e: Exception) {
            Result.failure(Exception(parseErrorMessage(e, LanguageManager.t("api.getUserInfoFailed"))))
        }
    }
}
