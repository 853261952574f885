/*
 * Builds the Room database for frames, categories and stickers. createOpenHelper supplies a
 * version 1 delegate that creates the three tables and Room's master table stamped with
 * IDENTITY_HASH, and hands it to the configured open-helper factory. Each DAO getter builds its
 * DaoImpl on first use with double-checked locking over a volatile field, so all callers share one
 * instance. clearAllTables empties the three tables but keeps their schema.
 */
package com.obvador.familyphoto.data.local.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.obvador.familyphoto.dao.CategoryDao;
import com.obvador.familyphoto.dao.CategoryDaoImpl;
import com.obvador.familyphoto.dao.FrameDao;
import com.obvador.familyphoto.dao.FrameDaoImpl;
import com.obvador.familyphoto.dao.StickerDao;
import com.obvador.familyphoto.dao.StickerDaoImpl;

/**
 * What Room's annotation processor would generate for AppDatabase, written by hand: Room.databaseBuilder finds
 * this class by name. The tables are those the DaoImpls' SQL uses; the DAOs are the project's own DaoImpls.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Written into Room's master table on creation and passed to RoomOpenHelper as both identity
     * and legacy hash. RoomOpenHelper compares the stored hash with it on every open and rejects a
     * database whose hash differs.
     */
    private static final String IDENTITY_HASH = "familyphoto-db-v1";

    /**
     * volatile lets a thread that skips the lock still see a fully constructed DAO published by
     * another thread.
     */
    private volatile FrameDao _frameDao;
    private volatile CategoryDao _categoryDao;
    private volatile StickerDao _stickerDao;

    @NonNull
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
        // 1 is the schema version that RoomOpenHelper records and compares on open.
        RoomOpenHelper.Delegate delegate = new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(@NonNull SupportSQLiteDatabase db) {
                // url_thumb is the primary key, so FrameDao.insertFrame with IGNORE drops any
                // frame whose url_thumb is already stored.
                db.execSQL("CREATE TABLE IF NOT EXISTS `frame` (`name` TEXT, `url_thumb` TEXT NOT NULL, `data_coordinate` TEXT, `url_download` TEXT, `number_frame` INTEGER, `identify` TEXT, PRIMARY KEY(`url_thumb`))");
                // categoryId is the key; typeSticker may be NULL, and such rows never match
                // CategoryDao's type query.
                db.execSQL("CREATE TABLE IF NOT EXISTS `category` (`categoryId` TEXT NOT NULL, `categoryName` TEXT, `typeSticker` INTEGER, PRIMARY KEY(`categoryId`))");
                // imgUrl is the primary key, so two stickers with the same URL cannot both be
                // stored.
                db.execSQL("CREATE TABLE IF NOT EXISTS `sticker` (`name` TEXT, `imgUrl` TEXT NOT NULL, `imgUrlThumbnail` TEXT, `categoryName` TEXT, `typeSticker` INTEGER, PRIMARY KEY(`imgUrl`))");
                // The master table and its hash row must be created along with the data tables, or
                // later opens have no hash to check.
                db.execSQL(RoomMasterTable.CREATE_QUERY);
                db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
            }

            @Override
            public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `frame`");
                db.execSQL("DROP TABLE IF EXISTS `category`");
                db.execSQL("DROP TABLE IF EXISTS `sticker`");
            }

            @Override
            public void onCreate(@NonNull SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(@NonNull SupportSQLiteDatabase db) {
                // Sets up change tracking on the open database so the InvalidationTracker can tell
                // observers about writes to the three tables.
                internalInitInvalidationTracker(db);
            }

            @NonNull
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase db) {
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        };
        SupportSQLiteOpenHelper.Configuration c = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(new RoomOpenHelper(config, delegate, IDENTITY_HASH, IDENTITY_HASH))
                .build();
        // The factory comes from the database builder's configuration; this class only supplies
        // name and callback.
        return config.sqliteOpenHelperFactory.create(c);
    }

    @NonNull
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The names must match the tables created above, or writes to an unlisted table would not
        // be tracked.
        return new InvalidationTracker(this, "frame", "category", "sticker");
    }

    @Override
    public void clearAllTables() {
        // Deletes rows without dropping tables, so the schema and the master table's hash remain.
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        db.execSQL("DELETE FROM `frame`");
        db.execSQL("DELETE FROM `category`");
        db.execSQL("DELETE FROM `sticker`");
    }

    @NonNull
    @Override
    public CategoryDao getCategoryLocalStickerDao() {
        // The unsynchronized check skips the lock once the DAO exists; the second check inside the
        // lock stops two threads from both creating one.
        if (_categoryDao == null) {
            synchronized (this) {
                if (_categoryDao == null) {
                    _categoryDao = new CategoryDaoImpl(this);
                }
            }
        }
        return _categoryDao;
    }

    @NonNull
    @Override
    public FrameDao getFrameDao() {
        // Same double-checked pattern as the category getter.
        if (_frameDao == null) {
            synchronized (this) {
                if (_frameDao == null) {
                    _frameDao = new FrameDaoImpl(this);
                }
            }
        }
        return _frameDao;
    }

    @NonNull
    @Override
    public StickerDao getStickerDao() {
        // Same double-checked pattern as the category getter.
        if (_stickerDao == null) {
            synchronized (this) {
                if (_stickerDao == null) {
                    _stickerDao = new StickerDaoImpl(this);
                }
            }
        }
        return _stickerDao;
    }
}
