/*
 * Holds one process-wide entry point to the VPN SDK. prepare first sets up the shared KSFacade
 * with host, secret, version and ids, then builds the VPN configurator, servers manager and
 * network preferences manager on the shared request transport. Account, authorizer, purchase,
 * transport, request builder and localized responses are not held here: those getters forward to
 * KSFacade on every call. The VPN managers and the package name stay null until prepare runs. On a
 * version change, prepare also deletes the stored OpenVPN files and their configuration info.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api;

import android.content.Context;

import com.dordezo.androidkeepsolidcommon.internal.managers.services.VPNUServersManagerImpl;
import com.dordezo.androidkeepsolidcommon.internal.managers.vpn.VPNUConfiguratorImpl;
import com.dordezo.androidkeepsolidcommon.internal.managers.vpn.VPNUNetworkPrefsManagerImpl;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.KSFacade;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.managers.services.KSAccountManager;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.managers.services.KSAuthorizer;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.managers.services.KSPurchaseManager;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSRequestBuilder;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSTransport;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.LocalizedResponseProvider;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.KSPreferencesManager;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.managers.services.VPNUServersManager;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.managers.vpn.VPNUConfigurator;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.managers.vpn.VPNUNetworkPrefsManager;

import java.io.File;

public class VPNUFacade {

     private static final String LAST_SERVER_PREF = "LAST_SERVER_PREF";

     /**
      * File names under the app's files directory and preference keys that cleanOldExecutables
      * uses to detect a version change and drop stale OpenVPN data.
      */
     private static final String OPEN_VPN_CONFIGURATION_FILE_NAME = "android.conf";
     private static final String OPEN_VPN_EXECUTABLE_FILE_NAME = "miniopenvpn";
     /**
      * Used as a preference key, not a file name: cleanOldExecutables clears the preference stored
      * under it.
      */
     private static final String OPEN_VPN_CONFIGURATION_INFO_FILENAME = "openVpnConfigurationInfo";
     private static final String APP_VERSION_KEY = "APP_VERSION_PREF";

     private VPNUConfigurator vpnuConfigurator;
     private VPNUServersManager serversManager;
     private VPNUNetworkPrefsManager networkPrefsManager;
     private String packageName;

     /**
      * Created lazily by getInstance and never reset, so every caller shares the same managers.
      */
     private static VPNUFacade mInstance;

     private VPNUFacade() {
     }

     /**
      * Synchronized so that two threads calling it first at the same time cannot create two
      * instances.
      */
     public static synchronized VPNUFacade getInstance() {
          if (mInstance == null) {
               mInstance = new VPNUFacade();
          }
          return mInstance;
     }

     public VPNUNetworkPrefsManager getNetworkPrefsManager() {
          return networkPrefsManager;
     }

     public KSAccountManager getAccountManager() {
          return KSFacade.getInstance().getAccountManager();
     }

     public KSAuthorizer getAuthorizer() {
          return KSFacade.getInstance().getAuthorizer();
     }

     public KSPurchaseManager getPurchaseManager() {
          return KSFacade.getInstance().getPurchaseManager();
     }

     public VPNUServersManager getServersManager() {
          return serversManager;
     }

     public VPNUConfigurator getVpnuConfigurator() {
          return vpnuConfigurator;
     }

     public KSTransport getRequestTransport() {
          return KSFacade.getInstance().getRequestTransport();
     }

     public KSRequestBuilder getRequestBuilder() {
          return KSFacade.getInstance().getRequestBuilder();
     }

     public String getPackageName() {
          return packageName;
     }

     public void prepare(Context context, String host, String secret, String appVersion) {
          // Passes 0 for both companyId and partnerId.
          prepare(context, host, secret, appVersion, 0, 0);
     }

     public void prepare(Context context, String host, String secret, String appVersion, int companyId, int partnerId) {
          // Runs first because the steps below get the transport through getRequestTransport,
          // which reads from KSFacade.
          KSFacade.getInstance().prepare(context, host, secret, appVersion, companyId, partnerId);

          VPNUConfiguratorImpl vpnuConfiguratorImpl = VPNUConfiguratorImpl.getInstance();
          vpnuConfiguratorImpl.init(context, getRequestTransport());
          vpnuConfigurator = vpnuConfiguratorImpl;

          // Calling prepare again replaces the servers and network preferences managers with new
          // objects, while the configurator stays the same singleton.
          serversManager = new VPNUServersManagerImpl(getRequestTransport());
          networkPrefsManager = new VPNUNetworkPrefsManagerImpl(context);

          cleanOldExecutables(context, appVersion);

          // Read from the application context, so the same name results whichever context is
          // passed.
          packageName = context.getApplicationContext().getPackageName();
     }

     public void setResponsesContainer(LocalizedResponseProvider responsesContainer){
          KSFacade.getInstance().setResponsesContainer(responsesContainer);
     }

     public LocalizedResponseProvider getResponsesContainer(){
          return KSFacade.getInstance().getResponsesContainer();
     }

     // Removes the stored OpenVPN files and configuration info when the app version changed
     private void cleanOldExecutables(Context context, String versionName) {

          // A missing stored version becomes "-1", so the comparison below works and a first run
          // counts as a change. Example: nothing stored and versionName "3.1" give "-1" != "3.1",
          // so the files are removed and "3.1" is saved.
          String lastAppVersion = KSPreferencesManager.getInstance().getPreference(APP_VERSION_KEY);
          if (lastAppVersion == null) {
               lastAppVersion = "-1";
          }

          // A null versionName never equals the stored string, so the cleanup then runs on every
          // prepare.
          if (!lastAppVersion.equals(versionName)) {
               KSPreferencesManager.getInstance().clearPreference(OPEN_VPN_CONFIGURATION_INFO_FILENAME);

               // The path is built by hand from the files directory; when the file is absent,
               // delete returns false and nothing more happens.
               File miniopenvpn = new File(context.getFilesDir().getAbsolutePath() + "/" + OPEN_VPN_EXECUTABLE_FILE_NAME);
               if (miniopenvpn.delete()) {
                    miniopenvpn.getAbsoluteFile().delete();
               }

               File vpnuConfig = new File(context.getFilesDir().getAbsolutePath() + "/" + OPEN_VPN_CONFIGURATION_FILE_NAME);
               if (vpnuConfig.delete()) {
                    vpnuConfig.getAbsoluteFile().delete();
               }

               // Saved only after the deletes, so later launches with the same version skip the
               // cleanup.
               KSPreferencesManager.getInstance().savePreference(APP_VERSION_KEY, versionName);
          }
     }
}
