/*
 * Room's implementation of AppDatabase for the BookMarks and History tables. createOpenHelper
 * wraps a RoomOpenHelper whose delegate creates, drops and checks the version 1 schema, and on
 * open hands the database to Room's invalidation tracker. Each DAO getter builds its DAO lazily,
 * once per database instance, and passes this database so every DAO write runs in its
 * transactions. clearAllTables empties both tables in one transaction off the main thread.
 */
package com.lorberel.ui.database;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile, so a thread that takes the unlocked fast path in getBookMarkDao sees a fully built
   * DAO and never a half-constructed one.
   */
  public volatile BookMarkDao _bookMarkDao;

  public volatile HistoryDao _historyDao;

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so both maps are empty; the tracker watches the two
    // tables by the names used in createAllTables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "BookMarks","History");
  }

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // A null Id on insert lets AUTOINCREMENT assign the next id, which is never reused after a
        // delete; IF NOT EXISTS makes a repeated call harmless.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BookMarks` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT, `Title` TEXT, `Url` TEXT, `favicon` TEXT, `Type` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `History` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT, `Title` TEXT, `Url` TEXT, `Type` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row in Room's master table, holding the schema identity
        // hash that Room compares on later opens.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd195bf9019993493ca73e26776b31825')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `BookMarks`");
        _db.execSQL("DROP TABLE IF EXISTS `History`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
      }

      // The open database is handed to Room, whose invalidation tracker then watches it.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The expected columns must mirror createAllTables exactly: every column is nullable, Id
        // is at primary key position 1 and the rest are at 0. A table created with, for example,
        // Url declared NOT NULL would compare unequal and fail validation.
        final HashMap<String, TableInfo.Column> _columnsBookMarks = new HashMap<String, TableInfo.Column>(5);
        _columnsBookMarks.put("Id", new TableInfo.Column("Id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookMarks.put("Title", new TableInfo.Column("Title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookMarks.put("Url", new TableInfo.Column("Url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookMarks.put("favicon", new TableInfo.Column("favicon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookMarks.put("Type", new TableInfo.Column("Type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBookMarks = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBookMarks = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBookMarks = new TableInfo("BookMarks", _columnsBookMarks, _foreignKeysBookMarks, _indicesBookMarks);
        final TableInfo _existingBookMarks = TableInfo.read(_db, "BookMarks");
        // Returns at the first mismatch, so History is checked only when BookMarks matches; the
        // message shows both the expected and the found table info.
        if (! _infoBookMarks.equals(_existingBookMarks)) {
          return new RoomOpenHelper.ValidationResult(false, "BookMarks(com.lorberel.ui.database.model.BookMarkData).\n"
                  + " Expected:\n" + _infoBookMarks + "\n"
                  + " Found:\n" + _existingBookMarks);
        }
        final HashMap<String, TableInfo.Column> _columnsHistory = new HashMap<String, TableInfo.Column>(4);
        _columnsHistory.put("Id", new TableInfo.Column("Id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistory.put("Title", new TableInfo.Column("Title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistory.put("Url", new TableInfo.Column("Url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistory.put("Type", new TableInfo.Column("Type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHistory = new TableInfo("History", _columnsHistory, _foreignKeysHistory, _indicesHistory);
        final TableInfo _existingHistory = TableInfo.read(_db, "History");
        if (! _infoHistory.equals(_existingHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "History(com.lorberel.ui.database.model.HistoryData).\n"
                  + " Expected:\n" + _infoHistory + "\n"
                  + " Found:\n" + _existingHistory);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d195bf9019993493ca73e26776b31825", "f3b44ee59e025ddd5bd5798f8f5cc24f");
    final Context _context = configuration.context;
    final String _name = configuration.name;
    // The context is needed to build the SQLite configuration below, so a missing one fails here
    // rather than inside the factory.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context)
        .name(_name).callback(_openCallback).build();
    // The factory from the configuration builds the actual helper, and the callback above runs the
    // create, open and validation steps on it.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Must run off the main thread. Both deletes share one transaction, so if the second fails,
    // endTransaction in finally rolls back the first as well, because setTransactionSuccessful was
    // never reached.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `BookMarks`");
      _db.execSQL("DELETE FROM `History`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public BookMarkDao getBookMarkDao() {
    // Fast path without the lock; the second null check inside synchronized stops two racing
    // threads from each building a DAO.
    if (_bookMarkDao != null) {
      return _bookMarkDao;
    } else {
      synchronized(this) {
        if(_bookMarkDao == null) {
          _bookMarkDao = new BookMarkDao_Impl(this);
        }
        return _bookMarkDao;
      }
    }
  }

  /**
   * Same lazy, single-instance pattern as getBookMarkDao.
   */
  @Override
  public HistoryDao getHistoryDao() {
    if (_historyDao != null) {
      return _historyDao;
    } else {
      synchronized(this) {
        if(_historyDao == null) {
          _historyDao = new HistoryDao_Impl(this);
        }
        return _historyDao;
      }
    }
  }
}
