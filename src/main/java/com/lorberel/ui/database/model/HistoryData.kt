package com.lorberel.ui.database.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Table is named HistoryData; leaving Id null lets Room assign it on insert.
 */
@Entity
data class HistoryData (

    @PrimaryKey(autoGenerate = true) var Id: Int? = null,

    @ColumnInfo(name = "Title")
    var Title: String? = null,

    @ColumnInfo(name = "Url")
    var Url: String? = null,

    @ColumnInfo(name = "Type")
    val Type: Int? = null
)
