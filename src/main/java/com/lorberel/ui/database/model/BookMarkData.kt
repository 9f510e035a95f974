package com.lorberel.ui.database.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Table is named BookMarks; leaving Id null lets Room assign it. favicon has no default.
 */
@Entity(tableName = "BookMarks")
data class BookMarkData (

    @PrimaryKey(autoGenerate = true) @JvmField var Id: Int? = null,

    @ColumnInfo(name = "Title")
    @JvmField var Title: String? = null,

    @ColumnInfo(name = "Url")
    @JvmField var Url: String? = null,

    @ColumnInfo(name = "favicon")
    @JvmField var favicon: String?,

    @ColumnInfo(name = "Type")
    @JvmField val Type: Int? = null
)
