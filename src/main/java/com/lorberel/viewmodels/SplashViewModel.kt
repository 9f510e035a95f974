/*
 * Gives the splash screen a view model that is its own coroutine scope. Coroutines it launches run
 * on the main dispatcher under a job it owns.
 */
package com.lorberel.viewmodels

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.lorberel.base.BaseViewModel

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class SplashViewModel(application: Application) : BaseViewModel(application), CoroutineScope {

    private val _navigationLiveData = MutableLiveData<Any>()

    /**
     * Cancelling this job cancels every coroutine started in this scope.
     */
    val job: CompletableJob = Job()
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main
}
