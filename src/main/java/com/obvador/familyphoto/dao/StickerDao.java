/*
 * Room DAO for stickers that declares no queries or operations.
 */
package com.obvador.familyphoto.dao;

import androidx.room.Dao;

@Dao
public interface StickerDao {
}
