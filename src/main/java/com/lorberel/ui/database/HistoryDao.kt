package com.lorberel.ui.database

import androidx.room.Dao

/**
 * Declares no queries yet; Room still generates the implementation getHistoryDao returns.
 */
@Dao
interface HistoryDao
