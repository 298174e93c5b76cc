/*
 * Creates Retrofit implementations of EndPoints over one shared OkHttpClient, which stamps fixed
 * headers on every request and carries a logging interceptor set to log nothing. provideApi is the
 * only public entry point; the private helpers run once, when the object initializes.
 */
package com.cyneno.ardwatalab.data.networking

import com.cyneno.ardwatalab.utilites.ConstantUtils
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetroClient {
    /**
     * These three initializers run in declaration order, and provideOkHttpClient reads the two
     * interceptor fields, so both must stay above okHttpClient.
     */
    private var httpHeader: Interceptor = provideInterceptorsHeaders()
    private var httpLogging: HttpLoggingInterceptor = provideLoggingInterceptor()
    private var okHttpClient: OkHttpClient = provideOkHttpClient()



    /**
     * Each call builds a new Retrofit instance but reuses okHttpClient. A system property
     * "ardwatalab.endpoint", when set, overrides ConstantUtils.EndPoint; Retrofit rejects any base
     * URL that does not end in "/".
     */
    fun provideApi(): EndPoints {
        return Retrofit.Builder().baseUrl(System.getProperty("ardwatalab.endpoint") ?: ConstantUtils.EndPoint).client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create()).build()
            .create(EndPoints::class.java)
    }

    private fun provideOkHttpClient(): OkHttpClient {
        // The header interceptor is added first, so the logging interceptor sees requests that
        // already carry the added headers.
        return OkHttpClient()
            .newBuilder()
            .addInterceptor(httpHeader)
            .addInterceptor(httpLogging)
            .build()
    }

    private fun provideLoggingInterceptor(): HttpLoggingInterceptor {
        val httpLoggingInterceptor = HttpLoggingInterceptor()
        httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
        return httpLoggingInterceptor
    }

    private fun provideInterceptorsHeaders(): Interceptor {
        // header() replaces any existing value with the same name, so these values override
        // headers set on an individual request.
        return Interceptor { chain ->
            chain.proceed(
                chain.request().newBuilder()
                    .header("Platform", "android")
                    .header("Accept", "application/json")
                    .header("Content-Type", "application/json")
                    .header("Lang", "ar")
                    .header("FirebaseToken", "")
                    .header("Auth", "")
                    .build()
            )

        }
    }
}
