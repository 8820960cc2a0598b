package com.beltavex.app.data

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.beltavex.app.data.api.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

/**
 * Language manager with server default support.
 *
 * On first launch (no saved preference), fetches the default language
 * from the backend and uses that as the initial language. Once the user
 * switches language, their choice is persisted.
 */
object LanguageManager {
    private const val PREFS_NAME = "cex_prefs"
    private const val KEY_LANG = "app_language"
    private lateinit var prefs: SharedPreferences

    val currentLanguage: MutableState<String> = mutableStateOf("zh-CN")
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    val supportedLanguages = listOf(
        LangInfo("zh-CN", "Simplified Chinese", "简体中文"),
        LangInfo("zh-TW", "Traditional Chinese", "繁體中文"),
        LangInfo("en", "English", "English"),
        LangInfo("vi", "Vietnamese", "Tieng Viet"),
        LangInfo("ru", "Russian", "Русский"),
        LangInfo("es-LA", "Spanish (LATAM)", "Espanol (LATAM)"),
        LangInfo("id", "Indonesian", "Bahasa Indonesia"),
        LangInfo("fr", "French", "Francais"),
        LangInfo("uk", "Ukrainian", "Українська"),
        LangInfo("en-IN", "English (India)", "English (India)"),
        LangInfo("pt", "Portuguese", "Portugues")
    )

    fun init(context: Context) {
        appContext = context.applicationContext
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // The fallback covers a missing key; the elvis covers a stored null.
        currentLanguage.value = prefs.getString(KEY_LANG, "zh-CN") ?: "zh-CN"

        // If no saved preference, fetch server default
        if (!prefs.contains(KEY_LANG)) {
            fetchServerDefaultLanguage()
        }
    }

    /**
     * With userAction false only the in-memory value changes, so the next launch finds no saved
     * key and asks the server again.
     */
    fun setLanguage(code: String, userAction: Boolean = true) {
        currentLanguage.value = code
        // Only persist if the user explicitly switched language.
        if (userAction) {
            prefs.edit().putString(KEY_LANG, code).apply()
        }
    }

    private fun fetchServerDefaultLanguage() {
        if (appContext == null) return
        scope.launch {
            try {
                val url = URL("${ApiClient.BASE_URL}/api/v1/config/features")
                val conn = url.openConnection() as HttpURLConnection
                conn.requestMethod = "GET"
                conn.connectTimeout = 5000
                conn.readTimeout = 5000
                // For error statuses inputStream throws, which the catch below absorbs.
                val body = conn.inputStream.bufferedReader().use { it.readText() }
                val json = JSONObject(body)
                // optInt yields 0 when "code" is absent, so such a body passes this check.
                if (json.optInt("code") == 0) {
                    val data = json.optJSONObject("data")
                    val serverLang = data?.optString("default_language", "") ?: ""
                    // Server codes are not checked against supportedLanguages; an unknown one
                    // resolves to zh-CN in codeToLocale.
                    if (serverLang.isNotEmpty() && serverLang != currentLanguage.value) {
                        setLanguage(serverLang, userAction = false)
                    }
                }
            } catch (_: Exception) {
                // Silently fail — use local default
            }
        }
    }

    private fun codeToLocale(code: String): Locale {
        return when (code) {
            "zh-CN" -> Locale("zh", "CN")
            "zh-TW" -> Locale("zh", "TW")
            "en" -> Locale("en")
            "vi" -> Locale("vi")
            "ru" -> Locale("ru")
            "es-LA" -> Locale("es", "LA")
            "id" -> Locale("id")
            "fr" -> Locale("fr")
            "uk" -> Locale("uk")
            "en-IN" -> Locale("en", "IN")
            "pt" -> Locale("pt")
            else -> Locale("zh", "CN")
        }
    }

    private var appContext: Context? = null

    private fun localizedContext(locale: Locale): Context {
        // Throws if init has not run; t() checks appContext first.
        val ctx = appContext!!
        val config = Configuration(ctx.resources.configuration)
        config.setLocale(locale)
        return ctx.createConfigurationContext(config)
    }

    /**
     * Translate a key. Keys use dot notation which gets converted to
     * underscore notation for Android resource lookup.
     * Falls back to English if the key is missing in the target language.
     */
    fun t(key: String): String {
        // Before init, keys come back untranslated.
        val ctx = appContext ?: return key
        val lang = currentLanguage.value
        // "home.title" becomes "home_title".
        val resName = key.replace(".", "_")

        // Try the target language first
        val targetCtx = localizedContext(codeToLocale(lang))
        val resources = targetCtx.resources
        val resId = resources.getIdentifier(resName, "string", ctx.packageName)
        // getIdentifier returns 0 when no such string exists.
        if (resId != 0) {
            return targetCtx.getString(resId)
        }

        // Fallback to English if the target language is missing the key
        if (lang != "en") {
            val enCtx = localizedContext(Locale("en"))
            val enRes = enCtx.resources
            val enId = enRes.getIdentifier(resName, "string", ctx.packageName)
            if (enId != 0) {
                return enCtx.getString(enId)
            }
        }

        // The original dotted key, not the resource name, is returned when neither locale has it.
        return key
    }
}
