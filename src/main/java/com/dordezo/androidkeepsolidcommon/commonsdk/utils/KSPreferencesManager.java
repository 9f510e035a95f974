/*
 * Singleton that stores SDK settings in two places: the "sdkinfo" SharedPreferences file for the
 * plain methods and, for the MultiProcess methods, one file per key under the app's files
 * directory. Every key, and every string or JSON value, goes through encrypt before writing and
 * decrypt after reading; int, long, boolean and string-set values are stored as given, with only
 * the key transformed. init must be called before any other method, since both stores depend on
 * the context and directory it sets. The two stores are separate, so a value saved by
 * savePreference is not found by getPreferenceMultiProcess.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dordezo.androidkeepsolidcommon.commonsdk.utils.encryption.EncryptionManager;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KSPreferencesManager {

    private static final String LOG_TAG = KSPreferencesManager.class.getSimpleName();

    /**
     * Absolute path of the files directory set by init; each multi-process key becomes a file
     * directly inside it.
     */
    private String multiProcessOptionsDirectory;

    private static final String SHARED_PREFERENSES_NAME = "sdkinfo";

    public static final String SALT = "SDK_SALT";
    public static final String LAST_GUEST_LOGIN_PREF = "LAST_GUEST_LOGIN_PREF";

    private Context context;
    /**
     * When null, encrypt and decrypt return their input unchanged. Because keys are transformed
     * too, a saved entry can be read back only if encrypt gives the same output for the same key
     * every time.
     */
    private EncryptionManager encryptionManager;
    /**
     * Shared by every write: SYNC writes with commit, ASYNC with apply.
     */
    private PreferenceCommitMode mode = PreferenceCommitMode.SYNC;

    private static KSPreferencesManager instance;

    private KSPreferencesManager() {
    }

    /**
     * Lazily creates the single instance; synchronized so two threads calling at once get the same
     * object.
     */
    public static synchronized KSPreferencesManager getInstance() {
        if (instance == null) {
            instance = new KSPreferencesManager();
        }
        return instance;
    }

    /**
     * Must run before any get, save or clear call; until then context and
     * multiProcessOptionsDirectory are null.
     */
    public void init(Context context) {
        this.context = context;
        multiProcessOptionsDirectory = context.getFilesDir().getAbsolutePath();
    }

    /**
     * Removes only the SharedPreferences entry; a file written by a MultiProcess method under the
     * same key stays.
     */
    public void clearPreference(String key) {
        key = encrypt(key);
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(SHARED_PREFERENSES_NAME, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove(key);
        commit(edit);
    }

    public void clearPreferenceMultiProcess(String key) {
        clearFilePreference(encrypt(key));
    }

    public boolean getBooleanPreference(String key) {
        return getBooleanPreference(key, false);
    }

    public boolean getBooleanPreference(String key, boolean defaultValue) {
        key = encrypt(key);
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(SHARED_PREFERENSES_NAME, Context.MODE_MULTI_PROCESS);
        return prefs.getBoolean(key, defaultValue);
    }

    public int getIntPreference(String key) {
        return getIntPreference(key, 0);
    }

    public int getIntPreference(String key, int defaultValue) {
        key = encrypt(key);
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(SHARED_PREFERENSES_NAME, Context.MODE_MULTI_PROCESS);
        return prefs.getInt(key, defaultValue);
    }

    /**
     * Returns null when the entry is missing, empty after decrypting, or not valid JSON; the parse
     * error is logged, not thrown.
     */
    public JSONObject getJSONPreference(String key) {
        key = encrypt(key);
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(SHARED_PREFERENSES_NAME, Context.MODE_MULTI_PROCESS);
        String value = prefs.getString(key, null);
        value = decrypt(value);
        if (!TextUtils.isEmpty(value)) {
            try {
                return new JSONObject(value);
            } catch (JSONException e) {
                Log.e(LOG_TAG, e.getMessage());
                e.printStackTrace();
            }
        }
        return null;
    }

    public JSONObject getJSONPreferenceMultiProcess(String key) {
        key = encrypt(key);
        String value = getFilePreference(key);
        value = decrypt(value);
        if (!TextUtils.isEmpty(value)) {
            try {
                return new JSONObject(value);
            } catch (JSONException e) {
                Log.e(LOG_TAG, e.getMessage());
                e.printStackTrace();
            }
        }
        return null;
    }

    public long getLongPreference(String key) {
        return getLongPreference(key, 0L);
    }

    public long getLongPreference(String key, long defaultValue) {
        key = encrypt(key);
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(SHARED_PREFERENSES_NAME, Context.MODE_MULTI_PROCESS);
        return prefs.getLong(key, defaultValue);
    }

    public String getPreference(String key) {
        return getPreference(key, null);
    }

    /**
     * When the key is absent the default value is also passed through decrypt, so with an
     * encryption manager set the default is decrypted before it is returned.
     */
    public String getPreference(String key, String defValue) {
        key = encrypt(key);
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(SHARED_PREFERENSES_NAME, Context.MODE_MULTI_PROCESS);
        String value = prefs.getString(key, defValue);
        return decrypt(value);
    }

    public String getPreferenceMultiProcess(String key) {
        key = encrypt(key);
        String value = getFilePreference(key);
        value = decrypt(value);
        return value;
    }

    /**
     * Returns null when absent; the stored set comes back as SharedPreferences gives it, with no
     * decryption.
     */
    public Set<String> getStringSetPreference(String key) {
        key = encrypt(key);
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(SHARED_PREFERENSES_NAME, Context.MODE_MULTI_PROCESS);
        return prefs.getStringSet(key, null);
    }

    /**
     * Reads the object written by saveStringSetPreferenceMultiProcess and takes the array stored
     * under the plain key. For example, saving key "tags" with {a, b} writes {"tags":["a","b"]} to
     * the file named by the encrypted key, and reading returns a new HashSet {a, b}. Returns null
     * if the file, object or array is missing or an element cannot be read.
     */
    public Set<String> getStringSetPreferenceMultiProcess(String key) {
        JSONObject json = getJSONPreferenceMultiProcess(key);
        JSONArray array = json == null ? null : json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        try {
            Set<String> result = new HashSet<>();
            for (int i = 0; i < array.length(); i++)
                result.add(array.getString(i));
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void saveBooleanPreference(String key, boolean value) {
        key = encrypt(key);
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(SHARED_PREFERENSES_NAME, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, value);
        commit(edit);
    }

    public void saveIntPreference(String key, int value) {
        key = encrypt(key);
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(SHARED_PREFERENSES_NAME, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(key, value);
        commit(edit);
    }

    /**
     * json must be non-null, as toString is called on it for the log line before anything else.
     */
    public void saveJSONPreference(String key, JSONObject json) {
        Log.d(LOG_TAG, "saveJSONPreference: " + json.toString());
        key = encrypt(key);
        String value = json.toString();
        value = encrypt(value);
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(SHARED_PREFERENSES_NAME, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, value);
        commit(edit);
    }

    public void saveJSONPreferenceMultiProcess(String key, JSONObject json) {
        Log.d(LOG_TAG, "saveJSONPreferenceMultiProcess: " + json.toString());
        key = encrypt(key);
        String value = json.toString();
        value = encrypt(value);
        saveFilePreference(key, value);
    }

    public void saveLongPreference(String key, long value) {
        key = encrypt(key);
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(SHARED_PREFERENSES_NAME, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(key, value);
        commit(edit);
    }

    public void savePreference(String key, String value) {
        key = encrypt(key);
        value = encrypt(value);
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(SHARED_PREFERENSES_NAME, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, value);
        commit(edit);
    }

    public void savePreferenceMultiProcess(String key, String value) {
        key = encrypt(key);
        value = encrypt(value);
        saveFilePreference(key, value);
    }

    public void saveStringSetPreference(String key, Set<String> value) {
        Log.d("DEBUG", "saveStringSetPreference: " + value.toString());
        key = encrypt(key);
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(SHARED_PREFERENSES_NAME, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putStringSet(key, value);
        commit(edit);
    }

    /**
     * Wraps the set as a JSON array under the plain key so getStringSetPreferenceMultiProcess can
     * find it there; element order is not kept.
     */
    public void saveStringSetPreferenceMultiProcess(String key, Set<String> value) {
        JSONArray array = new JSONArray(value);
        try {
            saveJSONPreferenceMultiProcess(key, new JSONObject().put(key, array));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null passes through as null, so saving a null string value stores null.
     */
    private String encrypt(String value) {
        if (value == null) {
            return null;
        }
        if (encryptionManager != null) {
            return encryptionManager.encrypt(value);
        } else {
            return value;
        }
    }

    private String decrypt(String value) {
        if (value == null) {
            return null;
        }
        if (encryptionManager != null) {
            return encryptionManager.decrypt(value);
        } else {
            return value;
        }
    }

    /**
     * A null mode resets to SYNC, so commit always has a mode to switch on.
     */
    public void setMode(PreferenceCommitMode mode) {
        if (null == mode) {
            mode = PreferenceCommitMode.SYNC;
        }
        this.mode = mode;
    }

    /**
     * commit blocks until the write reaches disk; apply updates memory at once and writes in the
     * background.
     */
    private void commit(SharedPreferences.Editor editor) {
        switch (mode) {
            case SYNC:
                editor.commit();
                break;
            case ASYNC:
                editor.apply();
                break;
        }
    }


	/* File preferences */

    private String getFilePreference(String key) {
        // The key is used directly as the file name, so what encrypt returns for it must be a
        // legal file name; for example key "a/b" with no encryption manager names file b inside a
        // subdirectory a.
        String path = multiProcessOptionsDirectory + "/" + key;
        return FileStorageHelper.getStringFromFile(path);
    }

    /**
     * Write failures are printed and not rethrown to the caller.
     */
    private void saveFilePreference(String key, String value) {
        String path = multiProcessOptionsDirectory + "/" + key;
        try {
            FileStorageHelper.saveStringToFile(value, path);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void clearFilePreference(String key) {
        String path = multiProcessOptionsDirectory + "/" + key;
        FileStorageHelper.removeFile(path);
    }

    public enum PreferenceCommitMode {SYNC, ASYNC}
}
