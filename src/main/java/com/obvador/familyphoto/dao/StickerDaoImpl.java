/*
 * Prepares insert and delete statements for the sticker table of a Room database, each pairing an
 * SQL string with a bind step that fills its placeholders from a Sticker. All adapters are built
 * once in the constructor and share the database passed to it, which is the only state. Both
 * insert adapters bind the five columns in one order: name, imgUrl, imgUrlThumbnail, categoryName,
 * typeSticker. The two inserts differ only in how a conflicting row is handled, the delete matches
 * on imgUrl alone, and a further statement clears the table.
 */
package com.obvador.familyphoto.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obvador.familyphoto.data.model.Sticker;

import java.util.Collections;
import java.util.List;

/**
 * Each adapter and statement is built in the constructor and tied to the same database instance.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class StickerDaoImpl implements StickerDao {
    private final RoomDatabase db;

    // INSERT OR IGNORE: a sticker that would break a uniqueness constraint is skipped, and the
    // stored row is kept.
    private final EntityInsertionAdapter<Sticker> insertIgnoreAdapter;

    // INSERT OR REPLACE: a conflicting row is removed and the new one is written in its place.
    private final EntityInsertionAdapter<Sticker> insertReplaceAdapter;

    // Matches on imgUrl only; a null imgUrl matches no row, because in SQL a comparison with NULL
    // is never true.
    private final EntityDeletionOrUpdateAdapter<Sticker> deleteAdapter;

    // Removes every sticker row; its compiled statement can be reused across calls instead of
    // being prepared each time.
    private final SharedSQLiteStatement deleteAllStatement;

    public StickerDaoImpl(RoomDatabase __db) {
        this.db = __db;
        this.insertIgnoreAdapter = new EntityInsertionAdapter<Sticker>(__db) {
            @Override
            public String createQuery() {
                // Positions 1 to 5 follow this column order, and bind below has to keep the same
                // numbering.
                return "INSERT OR IGNORE INTO `sticker` (`name`,`imgUrl`,`imgUrlThumbnail`,`categoryName`,`typeSticker`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Sticker entity) {
                // Each nullable field becomes a SQL NULL when absent; for example, a sticker with
                // no categoryName stores NULL in that column.
                if (entity.getName() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getName());
                }
                if (entity.getImgUrl() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getImgUrl());
                }
                if (entity.getImgUrlThumbnail() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getImgUrlThumbnail());
                }
                if (entity.getCategoryName() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getCategoryName());
                }
                // typeSticker is an Integer widened to long for bindLong; a null binds SQL NULL
                // rather than 0.
                if (entity.getTypeSticker() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, entity.getTypeSticker());
                }
            }
        };
        this.insertReplaceAdapter = new EntityInsertionAdapter<Sticker>(__db) {
            @Override
            public String createQuery() {
                // Same binding as the ignore adapter; only the conflict rule differs.
                return "INSERT OR REPLACE INTO `sticker` (`name`,`imgUrl`,`imgUrlThumbnail`,`categoryName`,`typeSticker`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Sticker entity) {
                if (entity.getName() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getName());
                }
                if (entity.getImgUrl() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getImgUrl());
                }
                if (entity.getImgUrlThumbnail() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getImgUrlThumbnail());
                }
                if (entity.getCategoryName() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getCategoryName());
                }
                if (entity.getTypeSticker() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, entity.getTypeSticker());
                }
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<Sticker>(__db) {
            @Override
            public String createQuery() {
                // Only the imgUrl of the given Sticker is bound, so every row with that exact
                // imgUrl is deleted.
                return "DELETE FROM `sticker` WHERE `imgUrl` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Sticker entity) {
                if (entity.getImgUrl() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getImgUrl());
                }
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // No WHERE clause, so every sticker row is removed.
                return "DELETE FROM sticker";
            }
        };
    }

    // Empty because every sticker column maps directly to a String or an Integer.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
