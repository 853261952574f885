/*
 * Implements CategoryDao with Room for the `category` table, whose columns are categoryId,
 * categoryName and typeSticker. The constructor prepares statements, all bound to the same
 * RoomDatabase: insert-or-ignore, insert-or-replace, delete-by-id and clear-all.
 * loadCategoriesByType is a suspending query. It binds the requested type and runs on Room's
 * coroutine executor with a cancellation signal. It then turns each cursor row into a
 * CategoryLocalSticker, and NULL columns stay null.
 */
package com.obvador.familyphoto.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obvador.familyphoto.data.model.CategoryLocalSticker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

public final class CategoryDaoImpl implements CategoryDao {
    /**
     * The same database handle backs every adapter, the shared statement and the query below.
     */
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<CategoryLocalSticker> __insertionAdapterOfCategoryLocalSticker;
    private final EntityInsertionAdapter<CategoryLocalSticker> __insertionAdapterOfCategoryLocalSticker_1;
    private final EntityDeletionOrUpdateAdapter<CategoryLocalSticker> __deletionAdapterOfCategoryLocalSticker;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public CategoryDaoImpl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        // If a row would break a uniqueness constraint of the table, INSERT OR IGNORE makes SQLite
        // skip the new row and keep the stored one.
        this.__insertionAdapterOfCategoryLocalSticker = new EntityInsertionAdapter<CategoryLocalSticker>(roomDatabase) {
            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `category` (`categoryId`,`categoryName`,`typeSticker`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, CategoryLocalSticker categoryLocalSticker) {
                // Each nullable property is bound with bindNull instead of being passed as null to
                // bindString. Placeholder indexes are 1-based and follow the column order in the
                // query.
                if (categoryLocalSticker.getCategoryId() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, categoryLocalSticker.getCategoryId());
                }
                if (categoryLocalSticker.getCategoryName() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, categoryLocalSticker.getCategoryName());
                }
                if (categoryLocalSticker.getTypeSticker() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    // The Integer typeSticker is widened to a long because the statement only
                    // offers bindLong for integer values.
                    supportSQLiteStatement.bindLong(3, categoryLocalSticker.getTypeSticker().intValue());
                }
            }
        };
        // If a row would break a uniqueness constraint, INSERT OR REPLACE makes SQLite delete the
        // conflicting row and insert this one, so the latest write wins.
        this.__insertionAdapterOfCategoryLocalSticker_1 = new EntityInsertionAdapter<CategoryLocalSticker>(roomDatabase) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `category` (`categoryId`,`categoryName`,`typeSticker`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, CategoryLocalSticker categoryLocalSticker) {
                if (categoryLocalSticker.getCategoryId() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, categoryLocalSticker.getCategoryId());
                }
                if (categoryLocalSticker.getCategoryName() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, categoryLocalSticker.getCategoryName());
                }
                if (categoryLocalSticker.getTypeSticker() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindLong(3, categoryLocalSticker.getTypeSticker().intValue());
                }
            }
        };
        // Rows are matched on categoryId alone; the name and type of the passed object play no
        // part in the delete.
        this.__deletionAdapterOfCategoryLocalSticker = new EntityDeletionOrUpdateAdapter<CategoryLocalSticker>(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM `category` WHERE `categoryId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, CategoryLocalSticker categoryLocalSticker) {
                // A null id binds NULL, and `categoryId = NULL` is never true in SQL, so such a
                // call deletes no row.
                if (categoryLocalSticker.getCategoryId() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, categoryLocalSticker.getCategoryId());
                }
            }
        };
        // The statement is compiled once and reused across calls. It has no parameters and removes
        // every row in the table.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM category";
            }
        };
    }

    @Override
    public Object loadCategoriesByType(int categoryType, Continuation<? super List<CategoryLocalSticker>> continuation) {
        // The query object comes from Room's pool with one argument slot. It must be released
        // after use, which the finally block below does.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM category WHERE category.typeSticker = ?", 1);
        acquire.bindLong(1, categoryType);
        // The signal lets Room abort the running query if the calling coroutine is cancelled.
        CancellationSignal createCancellationSignal = DBUtil.createCancellationSignal();
        // The boolean is false, so no transaction is opened. The Object return is how a Kotlin
        // suspend function looks from Java: either the result list or a suspension marker.
        return CoroutinesRoom.execute(__db, false, createCancellationSignal, new Callable<List<CategoryLocalSticker>>() {
            @Override
            public List<CategoryLocalSticker> call() throws Exception {
                Cursor query = DBUtil.query(__db, acquire, false, null);
                try {
                    // Column indexes are looked up once, before the loop. getColumnIndexOrThrow
                    // throws if a column is missing, so a schema mismatch fails instead of reading
                    // the wrong column.
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "categoryId");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "categoryName");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "typeSticker");
                    // The list is sized to the row count. An empty result gives an empty list,
                    // never null.
                    ArrayList<CategoryLocalSticker> arrayList = new ArrayList<>(query.getCount());
                    while (query.moveToNext()) {
                        String categoryId;
                        String categoryName;
                        if (query.isNull(columnIndexOrThrow)) {
                            categoryId = null;
                        } else {
                            categoryId = query.getString(columnIndexOrThrow);
                        }
                        if (query.isNull(columnIndexOrThrow2)) {
                            categoryName = null;
                        } else {
                            categoryName = query.getString(columnIndexOrThrow2);
                        }
                        // NULL is checked before getInt so that a missing type becomes null rather
                        // than relying on getInt's handling of NULL, which could produce a value
                        // such as 0.
                        boolean isNull = query.isNull(columnIndexOrThrow3);
                        Integer typeSticker = null;
                        if (!isNull) {
                            typeSticker = Integer.valueOf(query.getInt(columnIndexOrThrow3));
                        }
                        CategoryLocalSticker categoryLocalSticker = new CategoryLocalSticker(categoryId, categoryName, typeSticker);
                        arrayList.add(categoryLocalSticker);
                    }
                    return arrayList;
                } finally {
                    // The cursor is closed and the query returned to the pool even when mapping
                    // throws. Without the release, pooled query objects would not be reused.
                    query.close();
                    acquire.release();
                }
            }
        }, continuation);
    }

    /**
     * Room needs no type converters here because every column maps to a String or an Integer.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
