/*
 * Room DAO for the BookMarks table: it inserts, deletes by entity, deletes by Id and Type, lists
 * by Type and looks up an Id by Url and Type. Each write runs in its own transaction on the shared
 * RoomDatabase and commits only if setTransactionSuccessful is reached. Reads bind their arguments
 * to a pooled RoomSQLiteQuery, walk the cursor and release both in finally. A row whose Type is
 * NULL never matches any Type filter, because Type=? is never true for NULL.
 */
package com.lorberel.ui.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lorberel.ui.database.model.BookMarkData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class BookMarkDao_Impl implements BookMarkDao {
  public final RoomDatabase __db;

  /**
   * The column order in the insert query must match bind indexes 1 to 5 below.
   */
  public final EntityInsertionAdapter<BookMarkData> __insertionAdapterOfBookMarkData;

  public final EntityDeletionOrUpdateAdapter<BookMarkData> __deletionAdapterOfBookMarkData;

  public final SharedSQLiteStatement __preparedStmtOfDelete;

  public BookMarkDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBookMarkData = new EntityInsertionAdapter<BookMarkData>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT: inserting a row whose Id already exists fails with a constraint error instead
        // of replacing that row.
        return "INSERT OR ABORT INTO `BookMarks` (`Id`,`Title`,`Url`,`favicon`,`Type`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BookMarkData value) {
        // A null Id binds NULL, so SQLite assigns the next AUTOINCREMENT id, which insert then
        // returns.
        if (value.Id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.Id);
        }
        if (value.Title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.Title);
        }
        if (value.Url == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.Url);
        }
        if (value.favicon == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.favicon);
        }
        if (value.Type == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.Type);
        }
      }
    };
    this.__deletionAdapterOfBookMarkData = new EntityDeletionOrUpdateAdapter<BookMarkData>(__db) {
      @Override
      public String createQuery() {
        // Matches on the primary key only, so the entity's other fields are ignored; a null Id
        // matches no row because Id = NULL is never true.
        return "DELETE FROM `BookMarks` WHERE `Id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BookMarkData value) {
        if (value.Id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.Id);
        }
      }
    };
    // Compiled once and reused through acquire and release; the lowercase table name works because
    // SQLite table names are case-insensitive.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM bookmarks WHERE Id=? AND Type=?";
        return _query;
      }
    };
    new AtomicBoolean(false);
  }

  @Override
  public long insert(BookMarkData data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id. For example, after ids 1 to 3 were assigned and row 3 was deleted,
      // the next null-Id insert returns 4.
      long _result = __insertionAdapterOfBookMarkData.insertAndReturnId(data);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(BookMarkData data) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted, which is 0 or 1 because Id is the primary key.
      _total +=__deletionAdapterOfBookMarkData.handle(data);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(long Id, int Type) {
    __db.assertNotSuspendingTransaction();
    // Both arguments are bound before the transaction opens. A row must match Id and Type
    // together, so delete(5, 1) leaves a row with Id 5 and Type 2 in place and returns 0.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, Id);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, Type);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Hand the shared statement back so it can be reused
      final SharedSQLiteStatement _shared = __preparedStmtOfDelete;
      _shared.release(_stmt);
    }
  }

  @Override
  public List<BookMarkData> showBookmarks(int Type) {
    final String _sql = "SELECT * from bookmarks WHERE Type=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, Type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once per query and throw if a column is missing from the
      // result.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "Id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "Url");
      final int _cursorIndexOfFavicon = CursorUtil.getColumnIndexOrThrow(_cursor, "favicon");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "Type");
      final List<BookMarkData> _result = new ArrayList<BookMarkData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BookMarkData _item;
        final Integer _tmpId;
        // isNull is checked so that a NULL Id or Type becomes null instead of 0; getString already
        // returns null for NULL text columns.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpFavicon;
        _tmpFavicon = _cursor.getString(_cursorIndexOfFavicon);
        final Integer _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getInt(_cursorIndexOfType);
        }
        _item = new BookMarkData(_tmpId,_tmpTitle,_tmpUrl,_tmpFavicon,_tmpType);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even if reading a row throws, so the cursor is always closed and the pooled query
      // returned.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long getIdByUrl(String url, int type) {
    final String _sql = "SELECT Id from bookmarks WHERE Url= ? AND Type=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, url);
    _argIndex = 2;
    _statement.bindLong(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // Only the first matching row is read. Returns 0 when none match; AUTOINCREMENT ids start at
      // 1, so 0 means no match unless a row was inserted with an explicit Id of 0.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
