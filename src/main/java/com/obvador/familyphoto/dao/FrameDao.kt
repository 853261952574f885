/*
 * Room DAO for the frame table: insert one frame, list all frames, or look one up by identify or
 * by name. Every call is suspend, and both lookups return null when no row matches.
 */
package com.obvador.familyphoto.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.obvador.familyphoto.data.model.Frame

@Dao
interface FrameDao {

    /**
     * On a constraint conflict the new frame is dropped and the stored row is kept.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertFrame(frame: Frame)

    @Query("SELECT * FROM frame")
    suspend fun getAllFrames(): List<Frame>

    /**
     * Matches on the identify column despite the parameter name; rows with a NULL identify never
     * match.
     */
    @Query("SELECT * FROM frame WHERE frame.identify = :urlImage")
    suspend fun findFrameByIdentify(urlImage: String): Frame?

    /**
     * When several frames share a name, only the first returned row is used.
     */
    @Query("SELECT * FROM frame WHERE frame.name = :name")
    suspend fun findFrameByName(name: String): Frame?

}
