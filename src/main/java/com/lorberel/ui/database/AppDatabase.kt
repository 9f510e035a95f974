/*
 * Room database holding the History and BookMarks tables in the file Tor.db. getInstance hands out
 * one instance per process, building it on first use. Main-thread queries are allowed, and a
 * schema version change drops and rebuilds the tables instead of migrating.
 */
package com.lorberel.ui.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.lorberel.ui.database.model.BookMarkData
import com.lorberel.ui.database.model.HistoryData

@Database(
    entities = [HistoryData::class, BookMarkData::class],
    version = 1
)
abstract class AppDatabase : RoomDatabase(){

    abstract fun getBookMarkDao() : BookMarkDao
    abstract fun getHistoryDao() : HistoryDao

    companion object {

        @Volatile private var instance: AppDatabase? = null

        /**
         * Synchronized keeps two threads from both seeing null and building two instances.
         */
        @Synchronized
        fun
                getInstance(context: Context): AppDatabase {
            if (instance == null) {
                instance = create(context)
            }
            return instance!!
        }

        /**
         * Each call builds a new database object; only getInstance reuses one.
         */
        fun create(mContext: Context): AppDatabase =

            Room.databaseBuilder(mContext, AppDatabase::class.java, "Tor.db")
                .allowMainThreadQueries()
                .fallbackToDestructiveMigration()
                .build()
    }
}
