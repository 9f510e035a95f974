/*
 * Prepares everything an OpenVPN session reads from disk and keeps one launch profile in memory.
 * applyConfiguration drops any previous state, writes android.conf, prepares the executable,
 * writes the WISE TLS file for WISE_TLS profiles, then caches the new launch profile as JSON and,
 * when Wise2 is used, wise2.conf. getProfile lazily rebuilds launchProfile from the cached JSON,
 * but only while android.conf still exists. protoConfig is derived from the same profile and is
 * cleared together with it by reset.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn;

import android.content.Context;
import android.os.Build;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSDefaultResponse;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.FileStorageHelper;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.KSPreferencesManager;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUProtoConfig;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.transport.wise2.Wise2Config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns the files under the app's files directory that an OpenVPN session needs: the generated
 * android.conf, the cached profile JSON, the executable below Android P, and the Wise2 and WISE
 * TLS configs. launchProfile and protoConfig hold the in-memory copy of the cached profile.
 */
public class OpenVpnConfigManager {

    private Context context;
    /**
     * Null until applyConfiguration runs or getProfile loads the cached JSON. Assigning null here
     * is how reset forces the next getProfile to reload from disk.
     */
    private OpenVpnLaunchProfile launchProfile;
    /**
     * Set by applyConfiguration, or rebuilt in getProtoConfig from the profile's stored string. It
     * must be cleared whenever launchProfile is cleared, or it could describe an older profile.
     */
    private VPNUProtoConfig protoConfig;

    public OpenVpnConfigManager(Context context) {
        this.context = context;
    }

    /**
     * Prepends the management directive (the unix socket the GUI side connects to) and the tmp-dir
     * directive to the server's config text.
     */
    private String buildConfigText(final OpenVpnProfile localProfile) {
        String profileText = localProfile.getOvpnConfig();
        profileText = "# Enables connection to GUI\n" + "management " + getManagementSocketPath() + " unix\n" + "tmp-dir " + getTmpDirPath() + "\n" + profileText;

        // Plain substring test: any text containing "proto tcp", including "proto tcp-client",
        // counts as TCP. Every other config, for example one with "proto udp", gets
        // explicit-exit-notify 1 appended at the end.
        if (!profileText.contains("proto tcp"))
            profileText += "explicit-exit-notify 1\n";
        return profileText;
    }

    /**
     * A JSONException is logged and becomes null, which loadProfile treats as "no cached profile".
     */
    private JSONObject readJsonFile(String filePath) {
        JSONObject jsonObj = null;
        try {
            jsonObj = FileStorageHelper.getJsonFromFile(filePath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * Both JSON and IO failures surface as KSException code 4001, with the cause's message
     * appended.
     */
    private void cacheProfile(OpenVpnLaunchProfile profile) throws KSException {
        try {
            saveJsonFile(profile.toJson(), getConfigInfoPath());
        } catch (JSONException | IOException e) {
            e.printStackTrace();
            throw new KSException(new KSDefaultResponse(4001, "Error while caching configuration! " + e.getMessage()));
        }
    }

    /**
     * Rewrites wise2.conf only when the stored config differs by equals. An unreadable existing
     * file gives null from readWise2Config and is replaced. A JSONException from toJson is only
     * logged, so the method returns normally even though nothing was written.
     */
    private void cacheWise2Config(Wise2Config config) throws IOException{
        if(wise2FileExists()) {
            Wise2Config existingConfig = readWise2Config();
            if (existingConfig != null && existingConfig.equals(config)) {
                return;
            } else {
                removeWise2File();
            }
        }

        try {
            writeTextFile(config.toJson().toString(), getWise2ConfigPath());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * FileWriter truncates an existing file, and try-with-resources closes it even when write
     * fails.
     */
    private void writeTextFile(String content, String filePath) throws IOException {
        try (FileWriter wrt = new FileWriter(filePath)) {
            wrt.write(content);
            wrt.flush();
        }
    }

    private void saveJsonFile(JSONObject json, String filePath) throws IOException {
        FileStorageHelper.saveJsonToFile(json, filePath);
    }

    /**
     * Deletes android.conf but leaves the JSON at getConfigInfoPath. loadProfile then treats that
     * JSON as stale because configFileExists is false.
     */
    private void clearCachedInfo() {
        KSPreferencesManager.getInstance().clearPreference("openVpnConfigurationInfo");
        removeConfigFile();
    }


    /**
     * On Android P and later nothing is written, because getExecutablePath points into
     * nativeLibraryDir. Below P the binary is copied from the asset for the primary ABI. If that
     * asset is missing, the copy uses the secondary ABI, but only on devices that report more than
     * one ABI; on the others the extraction fails.
     */
    private void extractExecutable(String execFilePath) throws KSException {
        // On P and later this File object is created but never written.
        File executable = new File(execFilePath);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return;
            } else {
                InputStream exeis = null;

                try {
                    // A missing asset is caught here so that exeis stays null and the fallback
                    // below runs. Other IOExceptions go to the outer catch.
                    exeis = context.getAssets().open("nopie_openvpn." + Build.CPU_ABI);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                // for 64-bit systems try loading lib for the following 32-bit ABI.
                if (exeis == null) {
                    // A failure to open the CPU_ABI2 asset also ends in the outer catch as code
                    // 4001.
                    if (Build.SUPPORTED_ABIS.length > 1) exeis = context.getAssets().open("nopie_openvpn." + Build.CPU_ABI2);
                    else throw new FileNotFoundException("nopie_openvpn." + Build.CPU_ABI);
                }

                // Declaring exeis as a resource closes the asset stream and the output file on
                // every path.
                try (InputStream in = exeis; FileOutputStream miniVpnOut = new FileOutputStream(executable)) {
                    byte buf[] = new byte[4096];
                    int lenread;

                    // read returns -1 at end of stream, which ends the loop; each chunk is at most
                    // 4096 bytes.
                    while ((lenread = in.read(buf)) > 0) {
                        miniVpnOut.write(buf, 0, lenread);
                    }
                }
                if (!executable.setExecutable(true)) {
                    throw new KSException(new KSDefaultResponse(4001, "Can not set open vpn file to executable mode!"));
                }
            }
        } catch (IOException e) {
            // Every IOException in the extraction, including a missing asset for both ABIs, is
            // reported as code 4001.
            throw new KSException(new KSDefaultResponse(4001, "Unexpected error while writing open vpn executable!" + e.getMessage()));
        }
    }

    /**
     * Returns the path rather than the text, because the launch profile stores where OpenVPN must
     * read its config.
     */
    private String writeConfigFile(OpenVpnProfile localProfile) throws KSException {
        String profileText = buildConfigText(localProfile);
        String configFilePath = getConfigFilePath();

        try {
            writeTextFile(profileText, configFilePath);
        } catch (IOException e) {
            e.printStackTrace();
            throw new KSException(new KSDefaultResponse(4001, "Unexpected error while writing open vpn config!" + e.getMessage()));
        }

        return configFilePath;
    }

    /**
     * The old file is deleted before writing, and failures use code -4001 (negative, unlike the
     * other write errors). The return value is the tunnel params text, not the path;
     * applyConfiguration ignores it and asks getWiseTlsConfigPath instead.
     */
    private String writeWiseTlsConfig(OpenVpnProfile localProfile) throws KSException {
        String wiseTlsConfigFilePath = getWiseTlsConfigPath();

        FileStorageHelper.removeFile(wiseTlsConfigFilePath);
        try {
            writeTextFile(localProfile.getTunnelParams(), wiseTlsConfigFilePath);
        } catch (IOException e) {
            e.printStackTrace();
            throw new KSException(new KSDefaultResponse(-4001, "Unexpected error while writing WISE TS config!" + e.getMessage()));
        }

        return localProfile.getTunnelParams();
    }

    private String getFilesDirPath() {
       return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Returns a profile only when the cached JSON parses and android.conf exists. It also
     * re-extracts the binary below P if it has gone missing. A JSONException from the constructor
     * is logged and yields null.
     */
    private OpenVpnLaunchProfile loadProfile() throws KSException {
        try {
            JSONObject json = readJsonFile(getConfigInfoPath());
            if (json != null) {
                OpenVpnLaunchProfile profile = new OpenVpnLaunchProfile(json);
                if(configFileExists()) {
                    profile.setExecutablePath(prepareExecutable());
                    return profile;
                } else {
                    // The JSON outlived its android.conf, so the preference is cleared and null is
                    // returned.
                    clearCachedInfo();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String getConfigInfoPath() {
        return getFilesDirPath() + "/" + "openVpnConfigurationInfo";
    }

    /**
     * From P on, the binary is expected to ship as a native library, so no copy is made into
     * filesDir.
     */
    private String getExecutablePath() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return new File(context.getApplicationInfo().nativeLibraryDir, "libovpnexec.so").getPath();
        } else {
            return getFilesDirPath() + "/" + "miniopenvpn";
        }
    }

    private String getConfigFilePath() {
        return getFilesDirPath() + "/" + "android.conf";
    }

    /**
     * Creates ovpntmp on demand; the mkdir result is not checked, so the path is returned even if
     * creation failed.
     */
    private String getTmpDirPath() {
        String tmpDirPath = context.getFilesDir().getAbsolutePath() + "/ovpntmp";
        File tmpDir = new File(tmpDirPath);
        if (!tmpDir.exists()) { tmpDir.mkdir(); }
        return tmpDir.getAbsolutePath();
    }

    private String getWiseTlsConfigPath() {
        return getFilesDirPath() + "/" + "wise_tls.conf";
    }

    /**
     * Performs a full loadProfile, so getProfile's lazy path parses the cached JSON twice.
     */
    private boolean hasProfile() throws KSException {
        return loadProfile() != null;
    }

    private boolean configFileExists() {
        return FileStorageHelper.isFileExist(getConfigFilePath());
    }

    private boolean isExecutableReady() {
        File executable = new File(getExecutablePath());
        return executable.exists() && executable.canExecute();
    }

    private boolean wise2FileExists(){
        return FileStorageHelper.isFileExist(getWise2ConfigPath());
    }

    private String getNativeLibraryDir() {
        return context.getApplicationInfo().nativeLibraryDir;
    }

    /**
     * On P and later, extractExecutable returns without writing, so the nativeLibraryDir path is
     * returned whether or not it is ready.
     */
    private String prepareExecutable() throws KSException {
        String execFilePath = getExecutablePath();
        if (!isExecutableReady()) { extractExecutable(execFilePath); }
        return execFilePath;
    }

    private String getManagementSocketPath() {
        return getFilesDirPath() + "/VPNUOpenVpnMGMSocket";
    }

    private void removeConfigFile() {
        FileStorageHelper.removeFile(getConfigFilePath());
    }

    private void removeWise2File() {
        FileStorageHelper.removeFile(getWise2ConfigPath());
    }

    // Moves Wise2 endpoints off busy local ports and re-applies the configuration if any port changed.
    public void restartWithFreePorts(){
        boolean restartNeed = false;
        Wise2Config w2Config = readWise2Config();
        for(Wise2Config.Wise2Endpoint endpoint:w2Config.getEndpoints()){
            boolean isFree = false;
            try {
                // Binding succeeds only if nothing else holds the port; the socket is closed at
                // once so the Wise2 client can take it.
                new ServerSocket(endpoint.getLocalPort()).close();
                isFree = true;
            }
            catch (IOException ex) {}
            if (!isFree) {
                try {
                    // Port 0 lets the system pick an unused port. It is recorded on the endpoint
                    // and then released.
                    ServerSocket s = new ServerSocket(0);
                    endpoint.setLocalPort(s.getLocalPort());
                    s.close();
                } catch (IOException ex) {}
                // Set even when picking a new port failed, so the configuration is still
                // re-applied.
                restartNeed = true;
            }
        }
        if(restartNeed) {
            try {
                OpenVpnLaunchProfile profile = getProfile();
                // Re-applies the config from the cached source JSON with the edited endpoints, so
                // cacheWise2Config sees a difference and rewrites wise2.conf. applyConfiguration
                // creates a new launch profile, and enableProfile marks that profile enabled. Any
                // failure here is only logged.
                applyConfiguration(new OpenVpnProfile(profile.getSourceJson(), new VPNUProtoConfig(profile.getProtoConfigString()), w2Config));
                enableProfile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public OpenVpnLaunchProfile applyConfiguration(OpenVpnProfile localProfile) throws KSException {
        if (localProfile == null) { throw new KSException(new KSDefaultResponse(4001, "configuration should not be null!")); }
        // Clears the previous android.conf, the preference and both fields before anything new is
        // written.
        if (launchProfile != null) { reset(); }

        String configFilePath = writeConfigFile(localProfile);

        String execFilePath = prepareExecutable();
        String nativeLibraryDir = getNativeLibraryDir();
        String managementSocketPath = getManagementSocketPath();
        String configFileName = localProfile.getServerInfo().getConfigFileName();
        String countryIso = localProfile.getServerInfo().getCountryIso();
        String serverId = localProfile.getServerInfo().getServerId();

        String wiseTlsConfigPath = null;
        // Assigned before the WISE_TLS check, so protoConfig already holds the new value if a
        // write below throws.
        protoConfig = localProfile.getProtoConfig();
        if(protoConfig.getProtocolType() == VPNUProtoConfig.ProtocolType.WISE_TLS) {
            try{
                writeWiseTlsConfig(localProfile);
                wiseTlsConfigPath = getWiseTlsConfigPath();
            } catch (KSException exc){
                // The underlying message is replaced by a fixed one with code -4001.
                throw new KSException(new KSDefaultResponse(-4001, "WTLS ERROR: Can't write"));
            }
        }

        launchProfile = new OpenVpnLaunchProfile(configFilePath, execFilePath, nativeLibraryDir, managementSocketPath, configFileName, countryIso, serverId, localProfile.getProtoConfig().toString(), protoConfig.isUseWise2(), wiseTlsConfigPath, localProfile.getSourceJson());
        launchProfile.setWiseProtocol(protoConfig.getProtocolType() == VPNUProtoConfig.ProtocolType.WISE);
        // The profile is cached before wise2.conf is written, so a Wise2 write failure still
        // leaves the new profile on disk.
        cacheProfile(launchProfile);
        if(protoConfig.isUseWise2()) {
            try {
                cacheWise2Config(localProfile.getWise2Config());
            } catch (IOException e) {
                throw new KSException(new KSDefaultResponse(4001, "W2 ERROR: Can't write"));
            }
        }
        return launchProfile;
    }

    public void disableProfile() throws KSException {
        // hasProfileLoaded may load the profile from disk first, so this works after a restart.
        // The changed flag is then persisted by cacheProfile.
        if (!hasProfileLoaded()) { throw new KSException(new KSDefaultResponse(4001, "configuration not found!")); }

        launchProfile.setEnabled(false);
        cacheProfile(launchProfile);
    }

    public void enableProfile() throws KSException {
        if (!hasProfileLoaded()) { throw new KSException(new KSDefaultResponse(4001, "configuration not found!")); }

        launchProfile.setEnabled(true);
        cacheProfile(launchProfile);
    }

    public OpenVpnLaunchProfile getProfile() throws KSException {
        // Lazy load: once launchProfile is set, the cached file is not read again until reset.
        if (launchProfile == null && hasProfile()) {
            launchProfile = loadProfile();
        }

        return launchProfile;
    }

    public VPNUProtoConfig getProtoConfig() throws KSException {
        // Returns null when no profile exists. useWise2 is copied from the profile's own flag
        // rather than taken from the stored string.
        if(protoConfig == null) {
            OpenVpnLaunchProfile profile = getProfile();
            if(profile != null) {
                protoConfig = new VPNUProtoConfig(profile.getProtoConfigString());
                protoConfig.setUseWise2(profile.isUseWise2());
            }
        }

        return protoConfig;
    }

    /**
     * Any failure, whether a missing file, bad JSON or a constructor error, is logged and yields
     * null.
     */
    public Wise2Config readWise2Config() {
        try {
            JSONObject json = FileStorageHelper.getJsonFromFile(getWise2ConfigPath());
            return new Wise2Config(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getWise2ConfigPath() {
        return getFilesDirPath() + "/" + "wise2.conf";
    }

    /**
     * Swallows KSException and reports false, so callers cannot tell a load error from no profile.
     */
    public boolean hasProfileLoaded() {
        try {
            if (getProfile() != null) { return true; }
        } catch (KSException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * wise2.conf and wise_tls.conf are not removed here; the next applyConfiguration overwrites
     * them when it needs them.
     */
    public void reset() {
        clearCachedInfo();
        launchProfile = null;
        protoConfig = null;
    }
}
