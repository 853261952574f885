/*
 * Retrofit definitions for three GET calls to the frame server. Each annotated parameter becomes a
 * URL query pair. Each suspend call returns the body parsed by the Gson converter, and a non-2xx
 * response throws an HttpException instead.
 */
package com.obvador.familyphoto.source.remote

import com.obvador.familyphoto.data.remote.response.CategoryResponse
import com.obvador.familyphoto.data.remote.response.FrameListResponse
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The frame server, relative to the base URL `api_base_url` (res/values/data.xml):
 * GET categories?package=&lang=, GET frames?package=&page=, GET frames/category?package=&category=&page=.
 */
interface ApiService {
    @GET("categories")
    suspend fun fetchCategories(
        @Query("package") pkg: String,
        @Query("lang") lang: String
    ): CategoryResponse

    @GET("frames")
    suspend fun fetchFrames(@Query("package") pkg: String, @Query("page") page: Int): FrameListResponse

    /**
     * Sends package, category and page as query pairs; the same response type as the unfiltered
     * frames call is returned.
     */
    @GET("frames/category")
    suspend fun fetchFramesByCategory(
        @Query("package") pkg: String,
        @Query("category") category: String,
        @Query("page") page: Int
    ): FrameListResponse
}
