package com.beltavex.app.data.api

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

// Backend address: a setting (system property cex.baseUrl), defaulting to this machine; always ends in "/".
object ApiClient {
    val BASE_URL: String = (System.getProperty("cex.baseUrl") ?: "http://127.0.0.1:8080/").let { if (it.endsWith("/")) it else "$it/" }

    // Adds the bearer token while logged in, unless the caller set its own Authorization header.
    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val req = chain.request()
            chain.proceed(if (TokenManager.isLoggedIn() && req.header("Authorization") == null)
                req.newBuilder().header("Authorization", "Bearer ${TokenManager.getToken()}").build() else req)
        }.build()

    val cexApi: CexApi = Retrofit.Builder().baseUrl(BASE_URL).client(client)
        .addConverterFactory(GsonConverterFactory.create()).build().create(CexApi::class.java)
}
