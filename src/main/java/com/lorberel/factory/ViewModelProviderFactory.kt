/*
 * Creates view models for the lifecycle library by testing the requested class against two
 * candidates in order. PurchaseViewModel also gets a new DordeZoApi for the stored domain, and any
 * other class throws.
 */
package com.lorberel.factory

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lorberel.base.BaseViewModel
import com.lorberel.network.DordeZoApi
import com.lorberel.viewmodels.PurchaseViewModel
import com.lorberel.viewmodels.SplashViewModel
import kotlin.jvm.java
import kotlin.reflect.KClass

class ViewModelProviderFactory(
    val application: Application,
    val domain: String
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(clazz: Class<T>): T {
        val model: BaseViewModel = when {
            clazz.`is`(SplashViewModel::class) -> SplashViewModel(application)
            clazz.`is`(PurchaseViewModel::class) -> PurchaseViewModel(
                application,
                DordeZoApi(domain)
            )
            else ->
                throw IllegalArgumentException("Unknown ViewModel class")
        }
        return model as T
    }

    /**
     * True when the receiver is the given class or a supertype of it. A request for BaseViewModel
     * therefore matches the first branch and returns a SplashViewModel.
     */
    fun <T : ViewModel, U : ViewModel> Class<T>.`is`(modelClass: KClass<U>) =
        isAssignableFrom(modelClass.java)
}
