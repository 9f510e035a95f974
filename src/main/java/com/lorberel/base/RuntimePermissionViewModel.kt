package com.lorberel.base

import android.app.Application
import androidx.lifecycle.AndroidViewModel

/**
 * Empty layer between AndroidViewModel and BaseViewModel; it adds no members.
 */
abstract class RuntimePermissionViewModel(application: Application) : AndroidViewModel(application)
