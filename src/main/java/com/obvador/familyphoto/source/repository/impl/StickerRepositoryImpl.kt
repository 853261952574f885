package com.obvador.familyphoto.source.repository.impl

import com.obvador.familyphoto.dao.StickerDao
import com.obvador.familyphoto.source.remote.ApiService
import com.obvador.familyphoto.source.repository.StickerRepository

/**
 * Implements StickerRepository without overriding any member.
 */
class StickerRepositoryImpl(
    private val apiService: ApiService,
    private val stickerDao: StickerDao
) : StickerRepository {

}
