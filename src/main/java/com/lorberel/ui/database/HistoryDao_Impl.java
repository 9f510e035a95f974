/*
 * Room DAO for the History table: it inserts, deletes one row by Id, deletes every row of a Type
 * and lists the rows of a Type. It follows the bookmark DAO without the favicon column. Each write
 * runs in its own transaction on the shared RoomDatabase, and the only shared statement clears a
 * whole Type.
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

import com.lorberel.ui.database.model.HistoryData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class HistoryDao_Impl implements HistoryDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<HistoryData> __insertionAdapterOfHistoryData;

  public final EntityDeletionOrUpdateAdapter<HistoryData> __deletionAdapterOfHistoryData;

  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public HistoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHistoryData = new EntityInsertionAdapter<HistoryData>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT: a duplicate Id fails the insert rather than replacing the existing row; bind
        // indexes 1 to 4 follow this column order.
        return "INSERT OR ABORT INTO `History` (`Id`,`Title`,`Url`,`Type`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HistoryData value) {
        // A null Id binds NULL, which lets AUTOINCREMENT assign the id that insert returns.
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
        if (value.Type == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.Type);
        }
      }
    };
    this.__deletionAdapterOfHistoryData = new EntityDeletionOrUpdateAdapter<HistoryData>(__db) {
      @Override
      public String createQuery() {
        // Deletes by primary key alone; a null Id matches nothing, and handle then returns 0.
        return "DELETE FROM `History` WHERE `Id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HistoryData value) {
        if (value.Id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.Id);
        }
      }
    };
    new AtomicBoolean(false);
    // Compiled once and reused; acquire hands it out for each call, and deleteAll returns it
    // through release.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row of one Type. With rows of Type 1 and Type 2, deleteAll(1) removes only
        // the Type 1 rows, and rows with a NULL Type are never matched.
        final String _query = "DELETE FROM history WHERE Type=?";
        return _query;
      }
    };
  }

  @Override
  public long insert(HistoryData data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The transaction commits only if insertAndReturnId succeeds; a failure skips
      // setTransactionSuccessful, and endTransaction then rolls back.
      long _result = __insertionAdapterOfHistoryData.insertAndReturnId(data);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(HistoryData data) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfHistoryData.handle(data);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAll(int Type) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    int _argIndex = 1;
    // Bound before the transaction opens; the result counts the deleted rows and is 0 when no row
    // has that Type.
    _stmt.bindLong(_argIndex, Type);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Hand the shared statement back so it can be reused
      final SharedSQLiteStatement _shared = __preparedStmtOfDeleteAll;
      _shared.release(_stmt);
    }
  }

  @Override
  public List<HistoryData> showHistory(int Type) {
    final String _sql = "SELECT * from history WHERE Type=?";
    // Pooled query sized for one argument; it is released with the cursor in finally, even if
    // reading throws.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, Type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "Id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "Url");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "Type");
      // Capacity is preset to the row count, so the list fills without resizing.
      final List<HistoryData> _result = new ArrayList<HistoryData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HistoryData _item;
        final Integer _tmpId;
        // isNull keeps a NULL Id or Type as null rather than 0; Title and Url come back as null
        // directly.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final Integer _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getInt(_cursorIndexOfType);
        }
        // Built through the four-argument constructor, in table column order.
        _item = new HistoryData(_tmpId,_tmpTitle,_tmpUrl,_tmpType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
