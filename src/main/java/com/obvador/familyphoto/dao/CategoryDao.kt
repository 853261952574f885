/*
 * Room DAO reading sticker categories from the category table. Its one query is suspend, so
 * callers must run it inside a coroutine.
 */
package com.obvador.familyphoto.dao

import androidx.room.Dao
import androidx.room.Query
import com.obvador.familyphoto.data.model.CategoryLocalSticker

@Dao
interface CategoryDao {
    /**
     * Rows whose typeSticker is NULL never match, because SQL comparisons with NULL are not true.
     */
    @Query("SELECT * FROM category WHERE category.typeSticker = :categoryType")
    suspend fun loadCategoriesByType(categoryType: Int): List<CategoryLocalSticker>
}
