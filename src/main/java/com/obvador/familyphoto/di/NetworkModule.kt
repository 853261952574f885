/*
 * Koin module wiring the HTTP stack: one OkHttpClient, one Retrofit built from the api_base_url
 * string with a Gson converter, and one ApiService created from that Retrofit.
 */
package com.obvador.familyphoto.di

import com.google.gson.Gson
import com.obvador.familyphoto.R
import com.obvador.familyphoto.source.remote.ApiService
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * OkHttp, Retrofit and the ApiService. Gson is the single registered in the database module; the base
 * URL is the string resource api_base_url.
 */
object NetworkModule {

    private val networkModule = module {
        single { OkHttpClient.Builder().build() }
        // Both get() calls resolve by parameter type, so Koin must also have a Gson single
        // registered.
        single { provideRetrofit(androidContext().getString(R.string.api_base_url), get(), get()) }
        single { get<Retrofit>().create(ApiService::class.java) }
    }

    /**
     * Retrofit requires the base URL to end with a slash; otherwise build throws.
     */
    fun provideRetrofit(baseUrl: String, client: OkHttpClient, gson: Gson): Retrofit =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

    fun getModule(): Module = networkModule
}
