/*
 * Serves sticker categories from the local database only. getCategories returns the DAO's rows for
 * the given type, and the ApiService is not called here.
 */
package com.obvador.familyphoto.source.repository.impl

import com.obvador.familyphoto.data.model.CategoryLocalSticker
import com.obvador.familyphoto.dao.CategoryDao
import com.obvador.familyphoto.source.remote.ApiService
import com.obvador.familyphoto.source.repository.CategoryRepository

class CategoryRepositoryImpl(
    private val apiService: ApiService,
    private val categoryDao: CategoryDao
) : CategoryRepository {
    override suspend fun getCategories(type: Int): List<CategoryLocalSticker> =
        categoryDao.loadCategoriesByType(type)
}
