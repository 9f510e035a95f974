package com.dordezo.androidkeepsolidcommon.commonsdk

import com.dordezo.androidkeepsolidcommon.commonsdk.transport.entities.UrlRotatorResult
import com.dordezo.androidkeepsolidcommon.commonsdk.transport.rotator.GsonUtil
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.KSPreferencesManager
import standin.accountservice.AccountServiceStandIn

/**
 * Starts the account service stand-in and points the SDK's stored base URLs (the URL rotator
 * result) at it. Call after the SDK is prepared (LorbeRel.onCreate), before its first request.
 */
fun startAccountServiceStandIn(): AccountServiceStandIn {
    val service = AccountServiceStandIn.start()
    val base = service.baseUrl
    KSPreferencesManager.getInstance().savePreference("URL_ROTATOR_RESULTS",
        GsonUtil.getGson().toJson(UrlRotatorResult(true, base, true, base, true, base)))
    return service
}
