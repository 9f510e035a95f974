/*
 * Base view model that gives subclasses a main-thread coroutine scope backed by a SupervisorJob,
 * so one failing child does not cancel its siblings. It cancels the scope's children when the
 * model is cleared, and it offers a helper that lays window content out behind the system bars.
 */
package com.lorberel.base

import android.app.Application
import android.view.View
import android.view.Window
import android.view.WindowManager
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

abstract class BaseViewModel(application: Application) :
    RuntimePermissionViewModel(application) {

    private val job: CompletableJob = SupervisorJob()
    protected val uiScope = CoroutineScope(Dispatchers.Main + job)

    override fun onCleared() {
        // Only the children are cancelled; the supervisor job itself stays active.
        uiScope.coroutineContext[Job]?.children?.forEach { it.cancel() }
    }

    /**
     * Lets the window content be laid out behind the system bars and clears the translucent status flag.
     */
    fun setFullWindow(window: Window) {
        val decorView = window.decorView
        decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }
}
