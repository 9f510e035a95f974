package com.lorberel.base

import android.app.Application
import androidx.lifecycle.AndroidViewModel

/**
 * Layer between AndroidViewModel and BaseViewModel: it hears the activity's permission results.
 */
abstract class RuntimePermissionViewModel(application: Application) : AndroidViewModel(application) {
    /** A model that asks for permissions overrides this; the others need no answer. */
    open fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {}
}
