package com.lorberel.ui.database

import androidx.room.Dao

/**
 * Declares no queries yet; Room still generates the implementation getAppDao returns.
 */
@Dao
interface BookMarkDao
