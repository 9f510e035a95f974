/*
 * Rebuilds the facade's display list of servers, then loads the account status and prepares the
 * VPN configurator, all in one worker-thread task. The list mixes String header labels with server
 * objects. A KSException at any step skips the later steps, including onCompleted, so the account
 * status and prepare() depend on both server reads succeeding.
 */
package com.lorberel.sdk

import android.util.Log
import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountStatus
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.VPNUFacade

class LoadInitialDataRunnable(
    private val facade: VPNUAsyncFacade,
    private val loaderListener: VPNUAsyncFacade.AsyncOperationListener<KSAccountStatus?>?
) : Runnable {

    override fun run() {

        val serversManager = VPNUFacade.getInstance().serversManager
        val accountManager = VPNUFacade.getInstance().accountManager
        val vpnuConfigurator = VPNUFacade.getInstance().vpnuConfigurator

        try {
            val servers = serversManager.servers
            // The list is cleared after servers has been fetched, so a KSException from that call
            // leaves the old list intact, while one from streamingServers leaves the list empty.
            facade.serverList.clear()

            // Streaming servers come first under their own header, then the remaining servers
            val streamingServers = serversManager.streamingServers
            if (streamingServers != null) {
                for (server in streamingServers) {
                    if (server != null) {
                        // The list is empty only before the first non-null streaming server, so
                        // the header is added once; with no streaming servers the list starts
                        // directly with "Other Server".
                        if (facade.serverList.isEmpty()) facade.serverList.add("Best For Streaming")
                        facade.serverList.add(server)
                    }
                }
            }
            facade.serverList.add("Other Server")
            if (servers != null) {
                for (server in servers) {
                    // This skips servers already added as streaming entries, using the server
                    // type's equals; streaming [A] and servers [A, B] give the header, A, "Other
                    // Server", B.
                    if (!facade.serverList.contains(server)) {
                        facade.serverList.add(server)
                    }
                }
            }
            facade.accountStatus = accountManager.status
            vpnuConfigurator.prepare()
            loaderListener?.onCompleted(facade.accountStatus)
        } catch (ksException: KSException) {
            Log.v(
                "VPNUAsyncFacade",
                "Data loading failed with error code: " + ksException.response.responseCode + ", and error msg " + ksException.response.responseMessage
            )
            ksException.printStackTrace()
            loaderListener?.onException(ksException)
        }
    }
}
