/*
 * Joins remote frame queries with local frame storage. The fetch methods call ApiService with the
 * app's package id, and fetchCategories also sends the device language. The other methods pass
 * straight through to FrameDao.
 */
package com.obvador.familyphoto.source.repository.impl

import android.os.Build
import android.os.LocaleList
import com.obvador.familyphoto.data.model.Frame
import com.obvador.familyphoto.data.remote.response.CategoryResponse
import com.obvador.familyphoto.data.remote.response.FrameListResponse
import com.obvador.familyphoto.dao.FrameDao
import com.obvador.familyphoto.source.remote.ApiService
import com.obvador.familyphoto.source.repository.FrameRepository
import java.util.Locale

class FrameRepositoryImpl(
    private val apiService: ApiService,
    private val frameDao: FrameDao
) : FrameRepository {

    override suspend fun fetchCategories(): CategoryResponse =
        apiService
            .fetchCategories("com.obvador.familyphoto", currentLanguage())

    override suspend fun fetchFrames(page: Int): FrameListResponse =
        apiService
            .fetchFrames("com.obvador.familyphoto",page)

    override suspend fun fetchFramesByCategory(
        category: String,
        page: Int
    ): FrameListResponse =
        apiService
            .fetchFramesByCategory("com.obvador.familyphoto",category,page);

    /**
     * On API 24 and later this takes the first entry of the user's ordered locale list; earlier
     * versions use the default Locale. Only the language code is returned, so en-US gives "en".
     */
    private fun currentLanguage(): String =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList.getDefault().get(0).language
        } else {
            Locale.getDefault().language
        }

    override suspend fun getAllFrames(): List<Frame> = frameDao.getAllFrames()

    override suspend fun saveFrame(frame: Frame) {
        frameDao.insertFrame(frame)
    }

    /**
     * Matches on the frame's identify field, unlike getFrame, which matches by name; the result is
     * nullable.
     */
    override suspend fun getFrameByKey(key: String): Frame? =
        frameDao.findFrameByIdentify(key)


    override suspend fun getFrame(name: String): Frame? =
        frameDao.findFrameByName(name)


}
