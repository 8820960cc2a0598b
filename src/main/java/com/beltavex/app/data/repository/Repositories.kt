/*
 * Turns any Throwable from a network call into a message a user can read. HTTP errors use the
 * "message" field of the JSON error body, network failures map to translated texts chosen by
 * exception type or message wording, and anything else keeps its own message.
 */
package com.beltavex.app.data.repository

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.beltavex.app.data.LanguageManager
import java.io.IOException
import java.net.SocketException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLException
import retrofit2.HttpException

/**
 * 辅助函数：解析错误信息，从后端 JSON 响应体中提取实际错误消息
 */
internal fun parseErrorMessage(e: Throwable, fallback: String): String {
    // Branch order matters: SocketException and SocketTimeoutException are IOException subclasses,
    // so they must be matched before the general IOException branch.
    return when {
        e is HttpException -> {
            try {
                // Reading, parsing or field-access failures are all caught below, so a body that
                // is not JSON, or has no string "message", falls back to the caller's text.
                val errorBody = e.response()?.errorBody()?.string()
                if (errorBody != null) {
                    val json = Gson().fromJson(errorBody, JsonObject::class.java)
                    json?.get("message")?.asString ?: fallback
                } else fallback
            } catch (_: Exception) { fallback }
        }
        e is SocketException || e is SocketTimeoutException || e is SSLException -> {
            LanguageManager.t("api.networkErrorVpn")
        }
        e is IOException -> {
            val msg = e.message ?: ""
            when {
                // Substrings are tested in order and the first match wins; a message containing
                // both "Failed to connect" and "timeout" yields requestTimeout.
                msg.contains("Connection reset", ignoreCase = true) -> LanguageManager.t("api.networkInterruptedVpn")
                msg.contains("timeout", ignoreCase = true) || e is SocketTimeoutException -> LanguageManager.t("api.requestTimeout")
                msg.contains("Unable to resolve host", ignoreCase = true) -> LanguageManager.t("api.dnsResolutionFailed")
                msg.contains("Failed to connect", ignoreCase = true) -> LanguageManager.t("api.serverConnectionFailed")
                else -> LanguageManager.t("api.networkErrorRetry")
            }
        }
        else -> e.message ?: fallback
    }
}
