package com.lorberel.ui.database

import androidx.room.Dao
import com.lorberel.ui.database.model.BookMarkData

/**
 * The bookmarks of both browsers (Type 1 Tor, 2 normal); the queries are in BookMarkDao_Impl.
 */
@Dao
interface BookMarkDao {
    fun insert(data: BookMarkData): Long
    fun delete(data: BookMarkData): Int
    fun delete(Id: Long, Type: Int): Int
    fun showBookmarks(Type: Int): List<BookMarkData>
    /** The id of the bookmark with this address, 0 when there is none. */
    fun getIdByUrl(url: String, type: Int): Long
}
