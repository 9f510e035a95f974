/*
 * SQLite helper for the hidden_services database at version 2. onCreate builds its two tables on
 * first creation: hs_data for service entries with their ports and auth cookie fields, and
 * hs_client_cookie for cookie values per domain.
 */
package com.lorberel.ui.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HSDatabase extends SQLiteOpenHelper {

    public HSDatabase(Context context) {
        super(context, "hidden_services", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Flags left out of an insert take their defaults: auth_cookie and created_by_user become
        // 0, and enabled becomes 1.
        db.execSQL("CREATE TABLE hs_data (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, domain TEXT, onion_port INTEGER, auth_cookie INTEGER DEFAULT 0, auth_cookie_value TEXT, created_by_user INTEGER DEFAULT 0, enabled INTEGER DEFAULT 1, port INTEGER);");
        db.execSQL("CREATE TABLE hs_client_cookie (_id INTEGER PRIMARY KEY AUTOINCREMENT, domain TEXT, auth_cookie_value TEXT, enabled INTEGER DEFAULT 1);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
