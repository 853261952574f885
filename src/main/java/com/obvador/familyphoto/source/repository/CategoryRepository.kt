/*
 * Source of sticker categories, filtered by an integer type value.
 */
package com.obvador.familyphoto.source.repository

import com.obvador.familyphoto.data.model.CategoryLocalSticker

interface CategoryRepository {
    suspend fun getCategories(type: Int): List<CategoryLocalSticker>
}
