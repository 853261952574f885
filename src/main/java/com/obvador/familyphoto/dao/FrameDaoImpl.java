/*
 * Maps rows of the frame table to Frame objects and back for a Room database, offering lookups by
 * name or identify, a full listing and an insert as suspending calls. Each read takes a pooled
 * query, binds its argument and hands a Callable to CoroutinesRoom.execute, which resumes the
 * continuation with whatever the Callable returns. The Callable walks the cursor, builds Frame
 * objects column by column, then closes the cursor and releases the query in a finally block.
 * Writes go through adapters built once in the constructor and kept for the object's lifetime,
 * each pairing an SQL string with a bind step that fills its placeholders from a Frame. The
 * database passed to the constructor is the only state, and every call shares it.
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

import com.obvador.familyphoto.data.model.Frame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Every statement prepared here that writes whole rows binds the six frame columns in one fixed
 * order: name, url_thumb, data_coordinate, url_download, number_frame, identify.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FrameDaoImpl implements FrameDao {
    // Database that every query, adapter and transaction in this class runs against; set once in
    // the constructor.
    private final RoomDatabase db;

    // Writes a Frame with INSERT OR IGNORE, so a row that would break a uniqueness constraint on
    // the table is skipped and the stored row is kept; insertFrame goes through this adapter.
    private final EntityInsertionAdapter<Frame> insertIgnoreAdapter;

    // Writes with INSERT OR REPLACE, so a conflicting row is deleted and the new one is written in
    // its place.
    private final EntityInsertionAdapter<Frame> insertReplaceAdapter;

    // Deletes the frame row whose url_thumb equals the given Frame's url_thumb; no other field of
    // the Frame takes part in the match.
    private final EntityDeletionOrUpdateAdapter<Frame> deleteAdapter;

    // Empties the whole frame table; as a SharedSQLiteStatement its compiled statement can be
    // reused across calls instead of being prepared each time.
    private final SharedSQLiteStatement deleteAllStatement;

    // Only defines SQL strings and bind steps here; nothing runs against the database until an
    // adapter or statement is used.
    public FrameDaoImpl(RoomDatabase __db) {
        this.db = __db;
        this.insertIgnoreAdapter = new EntityInsertionAdapter<Frame>(__db) {
            @Override
            public String createQuery() {
                // Placeholder positions 1 to 6 follow this column list, so bind below must use the
                // same numbers in the same order.
                return "INSERT OR IGNORE INTO `frame` (`name`,`url_thumb`,`data_coordinate`,`url_download`,`number_frame`,`identify`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Frame entity) {
                // Each nullable field becomes a SQL NULL when absent rather than a string; for
                // example, a Frame with no name stores NULL in the name column.
                if (entity.getName() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getName());
                }
                if (entity.getUrlThumb() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getUrlThumb());
                }
                if (entity.getDataCoordinate() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getDataCoordinate());
                }
                if (entity.getUrlDownload() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getUrlDownload());
                }
                if (entity.getNumberFrame() == null) {
                    statement.bindNull(5);
                } else {
                    // number_frame is an Integer widened to long for bindLong; a value of 7 is
                    // stored as the integer 7, and a null stays NULL rather than turning into 0.
                    statement.bindLong(5, entity.getNumberFrame());
                }
                if (entity.getIdentify() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getIdentify());
                }
            }
        };
        this.insertReplaceAdapter = new EntityInsertionAdapter<Frame>(__db) {
            @Override
            public String createQuery() {
                // Same columns and binding as the ignore adapter; only the conflict rule differs.
                return "INSERT OR REPLACE INTO `frame` (`name`,`url_thumb`,`data_coordinate`,`url_download`,`number_frame`,`identify`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Frame entity) {
                if (entity.getName() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getName());
                }
                if (entity.getUrlThumb() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getUrlThumb());
                }
                if (entity.getDataCoordinate() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getDataCoordinate());
                }
                if (entity.getUrlDownload() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getUrlDownload());
                }
                if (entity.getNumberFrame() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, entity.getNumberFrame());
                }
                if (entity.getIdentify() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getIdentify());
                }
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<Frame>(__db) {
            @Override
            public String createQuery() {
                // Only url_thumb is bound, at position 1; a Frame whose url_thumb is null matches
                // no row, because in SQL a comparison with NULL is never true.
                return "DELETE FROM `frame` WHERE `url_thumb` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Frame entity) {
                if (entity.getUrlThumb() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getUrlThumb());
                }
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // No WHERE clause, so every frame row is removed.
                return "DELETE FROM frame";
            }
        };
    }

    // No type converters are needed, since every column maps straight to a String or an Integer.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    // Hands the continuation the first Frame whose name equals the argument exactly, or null when
    // no row matches.
    @Override
    public Object findFrameByName(final String name,
            final Continuation<? super Frame> continuation) {
        final String _sql = "SELECT * FROM frame WHERE frame.name = ?";
        // Pooled query with one argument slot; it has to go back to the pool once the cursor is
        // finished with it, which the finally block below does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null name binds NULL, and since name = NULL is never true, the result is then null.
        if (name == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, name);
        }
        // Lets a cancelled coroutine abort the query while it is running.
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // false means no transaction is opened for this read; the Callable's return value is what
        // the continuation resumes with.
        return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<Frame>() {
            @Override
            public Frame call() throws Exception {
                // false means the cursor is read directly rather than first copied into memory.
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    // Column positions are looked up by name once, before any row is read; a
                    // missing column throws instead of silently reading the wrong field.
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfUrlThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "url_thumb");
                    final int _cursorIndexOfDataCoordinate = CursorUtil.getColumnIndexOrThrow(_cursor, "data_coordinate");
                    final int _cursorIndexOfUrlDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "url_download");
                    final int _cursorIndexOfNumberFrame = CursorUtil.getColumnIndexOrThrow(_cursor, "number_frame");
                    final int _cursorIndexOfIdentify = CursorUtil.getColumnIndexOrThrow(_cursor, "identify");
                    final Frame _result;
                    // Only the first row is read: if several frames share the name, the rest are
                    // ignored, and an empty result gives null.
                    if(_cursor.moveToFirst()) {
                        final String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        final String _tmpUrlThumb;
                        if (_cursor.isNull(_cursorIndexOfUrlThumb)) {
                            _tmpUrlThumb = null;
                        } else {
                            _tmpUrlThumb = _cursor.getString(_cursorIndexOfUrlThumb);
                        }
                        final String _tmpDataCoordinate;
                        if (_cursor.isNull(_cursorIndexOfDataCoordinate)) {
                            _tmpDataCoordinate = null;
                        } else {
                            _tmpDataCoordinate = _cursor.getString(_cursorIndexOfDataCoordinate);
                        }
                        final String _tmpUrlDownload;
                        if (_cursor.isNull(_cursorIndexOfUrlDownload)) {
                            _tmpUrlDownload = null;
                        } else {
                            _tmpUrlDownload = _cursor.getString(_cursorIndexOfUrlDownload);
                        }
                        // Read into an Integer so that a NULL column stays null instead of
                        // becoming 0.
                        final Integer _tmpNumberFrame;
                        if (_cursor.isNull(_cursorIndexOfNumberFrame)) {
                            _tmpNumberFrame = null;
                        } else {
                            _tmpNumberFrame = _cursor.getInt(_cursorIndexOfNumberFrame);
                        }
                        final String _tmpIdentify;
                        if (_cursor.isNull(_cursorIndexOfIdentify)) {
                            _tmpIdentify = null;
                        } else {
                            _tmpIdentify = _cursor.getString(_cursorIndexOfIdentify);
                        }
                        // Argument order matches the table's column order used throughout this
                        // class.
                        _result = new Frame(_tmpName,_tmpUrlThumb,_tmpDataCoordinate,_tmpUrlDownload,_tmpNumberFrame,_tmpIdentify);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // Closing the cursor before releasing the statement puts the query back into
                    // the pool only after it is no longer read; this runs on every path, including
                    // when an exception is thrown.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    // Reads every frame row into a list; an empty table yields an empty list, never null.
    @Override
    public Object getAllFrames(final Continuation<? super List<Frame>> continuation) {
        final String _sql = "SELECT * FROM frame";
        // Zero argument slots, because this query has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<Frame>>() {
            @Override
            public List<Frame> call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfUrlThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "url_thumb");
                    final int _cursorIndexOfDataCoordinate = CursorUtil.getColumnIndexOrThrow(_cursor, "data_coordinate");
                    final int _cursorIndexOfUrlDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "url_download");
                    final int _cursorIndexOfNumberFrame = CursorUtil.getColumnIndexOrThrow(_cursor, "number_frame");
                    final int _cursorIndexOfIdentify = CursorUtil.getColumnIndexOrThrow(_cursor, "identify");
                    // Sized to the row count up front; for example, 12 rows give a list with
                    // capacity 12 that never has to grow.
                    final List<Frame> _result = new ArrayList<Frame>(_cursor.getCount());
                    // The cursor starts before the first row, so moveToNext visits each row
                    // exactly once, in cursor order.
                    while(_cursor.moveToNext()) {
                        final Frame _item;
                        final String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        final String _tmpUrlThumb;
                        if (_cursor.isNull(_cursorIndexOfUrlThumb)) {
                            _tmpUrlThumb = null;
                        } else {
                            _tmpUrlThumb = _cursor.getString(_cursorIndexOfUrlThumb);
                        }
                        final String _tmpDataCoordinate;
                        if (_cursor.isNull(_cursorIndexOfDataCoordinate)) {
                            _tmpDataCoordinate = null;
                        } else {
                            _tmpDataCoordinate = _cursor.getString(_cursorIndexOfDataCoordinate);
                        }
                        final String _tmpUrlDownload;
                        if (_cursor.isNull(_cursorIndexOfUrlDownload)) {
                            _tmpUrlDownload = null;
                        } else {
                            _tmpUrlDownload = _cursor.getString(_cursorIndexOfUrlDownload);
                        }
                        final Integer _tmpNumberFrame;
                        if (_cursor.isNull(_cursorIndexOfNumberFrame)) {
                            _tmpNumberFrame = null;
                        } else {
                            _tmpNumberFrame = _cursor.getInt(_cursorIndexOfNumberFrame);
                        }
                        final String _tmpIdentify;
                        if (_cursor.isNull(_cursorIndexOfIdentify)) {
                            _tmpIdentify = null;
                        } else {
                            _tmpIdentify = _cursor.getString(_cursorIndexOfIdentify);
                        }
                        _item = new Frame(_tmpName,_tmpUrlThumb,_tmpDataCoordinate,_tmpUrlDownload,_tmpNumberFrame,_tmpIdentify);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    // Stores one Frame, skipping it silently if it conflicts with an existing row; the
    // continuation receives Unit when the work is done.
    @Override
    public Object insertFrame(final Frame frame, final Continuation<? super Unit> continuation) {
        // true tells Room the Callable runs a transaction, which matches the explicit begin and
        // end below.
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // If the insert throws, setTransactionSuccessful is skipped and endTransaction
                // rolls the insert back; on success, endTransaction commits it.
                db.beginTransaction();
                try {
                    insertIgnoreAdapter.insert(frame);
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
        }, continuation);
    }

    // Follows the same steps as findFrameByName but matches the identify column, returning the
    // first matching row or null, and null as well when identify is null.
    @Override
    public Object findFrameByIdentify(final String identify,
            final Continuation<? super Frame> continuation) {
        final String _sql = "SELECT * FROM frame WHERE frame.identify = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (identify == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, identify);
        }
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<Frame>() {
            @Override
            public Frame call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfUrlThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "url_thumb");
                    final int _cursorIndexOfDataCoordinate = CursorUtil.getColumnIndexOrThrow(_cursor, "data_coordinate");
                    final int _cursorIndexOfUrlDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "url_download");
                    final int _cursorIndexOfNumberFrame = CursorUtil.getColumnIndexOrThrow(_cursor, "number_frame");
                    final int _cursorIndexOfIdentify = CursorUtil.getColumnIndexOrThrow(_cursor, "identify");
                    final Frame _result;
                    // If several rows share the identify value, only the first one returned is
                    // used.
                    if(_cursor.moveToFirst()) {
                        final String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        final String _tmpUrlThumb;
                        if (_cursor.isNull(_cursorIndexOfUrlThumb)) {
                            _tmpUrlThumb = null;
                        } else {
                            _tmpUrlThumb = _cursor.getString(_cursorIndexOfUrlThumb);
                        }
                        final String _tmpDataCoordinate;
                        if (_cursor.isNull(_cursorIndexOfDataCoordinate)) {
                            _tmpDataCoordinate = null;
                        } else {
                            _tmpDataCoordinate = _cursor.getString(_cursorIndexOfDataCoordinate);
                        }
                        final String _tmpUrlDownload;
                        if (_cursor.isNull(_cursorIndexOfUrlDownload)) {
                            _tmpUrlDownload = null;
                        } else {
                            _tmpUrlDownload = _cursor.getString(_cursorIndexOfUrlDownload);
                        }
                        final Integer _tmpNumberFrame;
                        if (_cursor.isNull(_cursorIndexOfNumberFrame)) {
                            _tmpNumberFrame = null;
                        } else {
                            _tmpNumberFrame = _cursor.getInt(_cursorIndexOfNumberFrame);
                        }
                        final String _tmpIdentify;
                        if (_cursor.isNull(_cursorIndexOfIdentify)) {
                            _tmpIdentify = null;
                        } else {
                            _tmpIdentify = _cursor.getString(_cursorIndexOfIdentify);
                        }
                        _result = new Frame(_tmpName,_tmpUrlThumb,_tmpDataCoordinate,_tmpUrlDownload,_tmpNumberFrame,_tmpIdentify);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }
}
