package com.obvador.familyphoto.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.obvador.familyphoto.data.model.Frame;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@Dao
public interface FrameDao {

    /**
     * On a constraint conflict the new frame is dropped and the stored row is kept.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    Object insertFrame(Frame frame, Continuation<? super Unit> continuation);

    @Query("SELECT * FROM frame")
    Object getAllFrames(Continuation<? super List<Frame>> continuation);

    @Query("SELECT * FROM frame WHERE frame.identify = :urlImage")
    Object findFrameByIdentify(String urlImage, Continuation<? super Frame> continuation);

    /**
     * When several frames share a name, only the first returned row is used.
     */
    @Query("SELECT * FROM frame WHERE frame.name = :name")
    Object findFrameByName(String name, Continuation<? super Frame> continuation);

}
