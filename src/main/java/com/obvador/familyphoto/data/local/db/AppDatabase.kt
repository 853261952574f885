/*
 * Room database holding the frame, category and sticker tables, whose columns come from the three
 * entity classes; Room generates the implementation, and each abstract getter returns one of the
 * three DAOs.
 */
package com.obvador.familyphoto.data.local.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.obvador.familyphoto.dao.CategoryDao
import com.obvador.familyphoto.dao.FrameDao
import com.obvador.familyphoto.dao.StickerDao
import com.obvador.familyphoto.data.model.CategoryLocalSticker
import com.obvador.familyphoto.data.model.Frame
import com.obvador.familyphoto.data.model.Sticker

@Database(
    entities = [Frame::class, CategoryLocalSticker::class, Sticker::class],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun getCategoryLocalStickerDao(): CategoryDao
    abstract fun getFrameDao(): FrameDao
    abstract fun getStickerDao(): StickerDao
}
