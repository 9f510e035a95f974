package com.lorberel.ui.database.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Table is named BookMarkData; leaving Id null lets Room assign it. favicon has no default.
 */
@Entity( )
data class BookMarkData (

    @PrimaryKey(autoGenerate = true) var Id: Int? = null,

    @ColumnInfo(name = "Title")
    var Title: String? = null,

    @ColumnInfo(name = "Url")
    var Url: String? = null,

    @ColumnInfo(name = "FavIcon")
    var favicon: String?,

    @ColumnInfo(name = "Type")
    val Type: Int? = null
)
