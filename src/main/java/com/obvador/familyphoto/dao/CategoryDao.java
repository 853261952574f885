package com.obvador.familyphoto.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.obvador.familyphoto.data.model.CategoryLocalSticker;

import java.util.List;

import kotlin.coroutines.Continuation;

@Dao
public interface CategoryDao {
    /**
     * Rows whose typeSticker is NULL never match, because SQL comparisons with NULL are not true.
     */
    @Query("SELECT * FROM category WHERE category.typeSticker = :categoryType")
    Object loadCategoriesByType(int categoryType, Continuation<? super List<CategoryLocalSticker>> continuation);
}
