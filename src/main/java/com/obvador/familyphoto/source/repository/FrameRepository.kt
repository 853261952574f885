/*
 * Declares frame data access over the network API and the local frame table. Implementers supply
 * the seven abstract calls, and the default methods only forward to them. Overriding an abstract
 * call therefore changes every alias that uses it.
 */
package com.obvador.familyphoto.source.repository

import com.obvador.familyphoto.data.model.Frame
import com.obvador.familyphoto.data.remote.response.CategoryResponse
import com.obvador.familyphoto.data.remote.response.FrameListResponse

interface FrameRepository {
    suspend fun fetchCategories(): CategoryResponse
    suspend fun fetchFrames(page: Int): FrameListResponse
    suspend fun fetchFramesByCategory(category: String, page: Int): FrameListResponse
    suspend fun getAllFrames(): List<Frame>
    suspend fun saveFrame(frame: Frame)
    suspend fun getFrameByKey(key: String): Frame?
    suspend fun getFrame(name: String): Frame?

    // The names the screens call, each one of the calls above.
    suspend fun getCategories(): CategoryResponse = fetchCategories()
    /**
     * Overloads getAllFrames: with a page it returns the paged network list, and without one it
     * returns the local table.
     */
    suspend fun getAllFrames(page: Int): FrameListResponse = fetchFrames(page)
    suspend fun getFramesByCategory(category: String, page: Int): FrameListResponse =
        fetchFramesByCategory(category, page)
    suspend fun getFrames(categoryId: String, page: Int): FrameListResponse =
        fetchFramesByCategory(categoryId, page)
    /**
     * All three return the same full list from getAllFrames; no saved or favourite filtering is
     * applied here.
     */
    suspend fun getFrames(): List<Frame> = getAllFrames()
    suspend fun getSavedFrames(): List<Frame> = getAllFrames()
    suspend fun getFavoriteFrames(): List<Frame> = getAllFrames()
    suspend fun insertFrame(frame: Frame) = saveFrame(frame)
    suspend fun getFrameByUrl(url: String): Frame? = getFrameByKey(url)
    /**
     * Looks up by name, passing its argument straight to getFrame.
     */
    suspend fun getFrameByNumber(name: String): Frame? = getFrame(name)
}
