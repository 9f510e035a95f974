package com.lorberel.ui.database.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Table is named History; leaving Id null lets Room assign it on insert.
 */
@Entity(tableName = "History")
data class HistoryData (

    @PrimaryKey(autoGenerate = true) @JvmField var Id: Int? = null,

    @ColumnInfo(name = "Title")
    @JvmField var Title: String? = null,

    @ColumnInfo(name = "Url")
    @JvmField var Url: String? = null,

    @ColumnInfo(name = "Type")
    @JvmField val Type: Int? = null
)
