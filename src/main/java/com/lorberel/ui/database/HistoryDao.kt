package com.lorberel.ui.database

import androidx.room.Dao
import com.lorberel.ui.database.model.HistoryData

/**
 * The history of both browsers (Type 1 Tor, 2 normal); the queries are in HistoryDao_Impl.
 */
@Dao
interface HistoryDao {
    fun insert(data: HistoryData): Long
    fun delete(data: HistoryData): Int
    fun deleteAll(Type: Int): Int
    fun showHistory(Type: Int): List<HistoryData>
}
