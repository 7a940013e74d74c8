/*
 * Gathers the SDK's configuration behind one lazily created singleton. It reads four sources: the
 * JSON file in assets, the manifest meta-data, SharedPreferences, and the settings the server
 * delivers. load reads the file and the meta-data into two maps once a context can be found. Every
 * getter calls load first, so the first call with a usable context fixes their content. SdkConfig,
 * metaData and Storage are views over the same two maps with different lookup orders, and the
 * typed configs are built anew on each call.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.cloudsettings.RiverSDKSettings;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * {@link ConfigManager}
 * The SDK's configuration: the settings file in assets (riversdk_config.json), the manifest
 * meta-data, local storage (SharedPreferences) and the settings the server delivers. The file
 * and the meta-data each fall back to the other for keys they lack; storage falls back to both.
 */
public class ConfigManager {

    private static final String TAG = "ConfigManager";
    public static final String CONFIG_FILE = "riversdk_config.json";
    private static final String SP_NAME = "RIVERSDK_STORAGE";
    private static final String KEY_UNIQUE_ID = "UNIQUE_ID";
    /**
     * Returned as is by the version getters; SDKCloudSettingsMgr sends the name as sdkVersion in
     * the startup request.
     */
    private static final String SDK_VERSION_CODE = "100";
    private static final String SDK_VERSION_NAME = "1.0.0";

    /**
     * volatile, so the double-checked getInstance never hands another thread a half-built
     * instance.
     */
    private static volatile ConfigManager instance;

    /**
     * Filled once by load and never cleared; sdkConfig, metaData and storage all read these same
     * two maps.
     */
    private final Map<String, String> fileValues = new HashMap<>();
    private final Map<String, String> metaValues = new HashMap<>();
    /**
     * Set after both reads run, whether they succeeded or not, so a missing file is not retried.
     * It stays false while no context is found, which lets a later call try again.
     */
    private boolean loaded;
    private final SdkConfig sdkConfig = new SdkConfig();
    /**
     * Meta-data first, then the settings file: the reverse of SdkConfig's order.
     */
    private final ConfigStore metaData = new ConfigStore(metaValues, fileValues);
    private final Storage storage = new Storage();
    /**
     * Stays empty until SDKCloudSettingsMgr saves a reply into it; the getters below read it at
     * call time.
     */
    private final RiverSDKSettings settings = new RiverSDKSettings();

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the settings file and the meta-data once a context exists.
     */
    private synchronized void load(Context context) {
        if (loaded) {
            return;
        }
        if (context == null) {
            // With no context given, falls back to the application context that
            // RiverSDKApplicationProxy holds.
            context = RiverSDKApplicationProxy.getContext();
        }
        if (context == null) {
            // Returns without setting loaded, so a getter that runs before any context exists sees
            // empty maps now and a full load later.
            return;
        }
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // A missing or unparsable file throws before any key is put, leaving fileValues empty
            // so lookups fall to the meta-data.
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                fileValues.put(key, json.optString(key));
            }
        } catch (Exception e) {
            LogHelper.w(TAG, "read " + CONFIG_FILE + " failed: " + e);
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null) {
                for (String key : meta.keySet()) {
                    Object value = meta.get(key);
                    if (value != null) {
                        // Values of any type are kept via String.valueOf, so an integer 5 becomes
                        // "5"; null values are skipped.
                        metaValues.put(key, String.valueOf(value));
                    }
                }
            }
        } catch (Exception e) {
            LogHelper.w(TAG, "read meta-data failed: " + e);
        }
        loaded = true;
    }

    public SdkConfig getSdkConfig() {
        // With no context, the first load depends on the proxy having one.
        load(null);
        return sdkConfig;
    }

    public SdkConfig getSdkConfig(Context context) {
        load(context);
        return sdkConfig;
    }

    public SdkConfig getConfig() {
        return getSdkConfig();
    }

    public ConfigStore getMetaData() {
        load(null);
        return metaData;
    }

    public Storage getStorage() {
        load(null);
        return storage;
    }

    public Storage getDataStore() {
        return getStorage();
    }

    /**
     * The one held settings instance; the startup settings fill it.
     */
    public RiverSDKSettings getSettings(Context context) {
        load(context);
        return settings;
    }

    /**
     * The security level of the server settings, else of the settings file.
     */
    public SecurityConfig getSecurityConfig(Context context) {
        load(context);
        String level = settings.getSecurityLevel();
        // Example: a server level of "2" wins over a file SecurityLevel of "1"; an empty or unset
        // server value uses the file's.
        return new SecurityConfig(StringUtils.isEmpty(level) ? sdkConfig.getStringData("SecurityLevel") : level);
    }

    public FacebookConfig getFacebookConfig(Context context) {
        load(context);
        // A missing or non-numeric FB_LOGIN_TYPE parses to 0.
        return new FacebookConfig(parseInt(sdkConfig.getStringData("FB_LOGIN_TYPE")));
    }

    public TwitterConfig getTwitterConfig(Context context) {
        load(context);
        return new TwitterConfig(parseInt(sdkConfig.getStringData("TW_LOGIN_TYPE")));
    }

    /**
     * The configured user settings, apart from the UserInformation session.
     */
    public ConfigUserInformation getUserInformation(Context context) {
        load(context);
        return new ConfigUserInformation(sdkConfig.getStringData("APP_LANGUAGE"));
    }

    public String getPackageName() {
        Context context = RiverSDKApplicationProxy.getContext();
        // Without the proxy's context this returns "" instead of throwing.
        return context == null ? "" : context.getPackageName();
    }

    public String getSdkVersionCode() {
        return SDK_VERSION_CODE;
    }

    public String getSdkVersionName() {
        return SDK_VERSION_NAME;
    }

    /**
     * The Google advertising id, when something stored one.
     */
    public String getGpid() {
        return getStorage().getStringData("GPID");
    }

    public String getDeviceID() {
        Context context = RiverSDKApplicationProxy.getContext();
        // Gives ANDROID_ID, or "" when no context exists or the system returns null.
        String id = context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public String getUeDeviceID() {
        return getUniqueId();
    }

    public String getDevice() {
        return Build.MODEL;
    }

    /**
     * A random id made on first use and kept in storage, so one install keeps one id.
     */
    public synchronized String getUniqueId() {
        // synchronized, so two first calls cannot each make and store a different id. Storage
        // falls back to the file and the meta-data, so a UNIQUE_ID key there is returned without a
        // new id being stored. With no context nothing is stored, and each call makes a new id.
        Storage store = getStorage();
        String id = store.getStringData(KEY_UNIQUE_ID);
        if (StringUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            store.putStringData(KEY_UNIQUE_ID, id);
        }
        return id;
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            // Any value that is not a plain integer, including "" and null, gives 0.
            return 0;
        }
    }

    /**
     * A key/value reader over one source, with a second source for keys the first lacks.
     */
    public static class ConfigStore {
        private final Map<String, String> values;
        private final Map<String, String> fallback;

        ConfigStore(Map<String, String> values, Map<String, String> fallback) {
            this.values = values;
            this.fallback = fallback;
        }

        protected String get(String key) {
            String value = values.get(key);
            // Only a missing key (null) falls through, so an empty string in the first source wins
            // over the fallback.
            return value != null ? value : fallback.get(key);
        }

        /**
         * "" for a missing key.
         */
        public String getStringData(String key) {
            return getStringData(key, "");
        }

        public String getStringData(String key, String defValue) {
            String value = get(key);
            return value == null ? defValue : value;
        }

        /**
         * "1" and "true" are true, "0" and "false" false; anything else gives defValue.
         */
        public boolean getBoolData(String key, boolean defValue) {
            String value = get(key);
            // Example: "TRUE" gives true while "yes" gives defValue; "1" and "0" are matched
            // exactly.
            if ("1".equals(value) || "true".equalsIgnoreCase(value)) {
                return true;
            }
            if ("0".equals(value) || "false".equalsIgnoreCase(value)) {
                return false;
            }
            return defValue;
        }
    }

    /**
     * The settings file, falling back to the meta-data.
     */
    public class SdkConfig extends ConfigStore {
        SdkConfig() {
            // An inner class, so it reads the outer instance's maps and its server settings.
            super(fileValues, metaValues);
        }

        public String getShowBillingErrorDialog() {
            return getStringData("ShowBillingErrorDialog");
        }

        /**
         * The server settings' value, else the settings file's.
         */
        public String getSdkUseParamsEncrypt() {
            // Read at call time, so the result changes once the startup settings are saved.
            String value = settings.getSdkUseParamsEncrypt();
            return StringUtils.isEmpty(value) ? getStringData("SdkUseParamsEncrypt") : value;
        }
    }

    /**
     * Local storage (SharedPreferences), falling back to the settings file and the meta-data.
     */
    public class Storage extends ConfigStore {
        Storage() {
            super(fileValues, metaValues);
        }

        private SharedPreferences prefs() {
            // Looked up on each access rather than cached, so storage starts working once the
            // proxy has a context and reads and writes nothing before that.
            Context context = RiverSDKApplicationProxy.getContext();
            return context == null ? null : context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }

        @Override
        protected String get(String key) {
            SharedPreferences sp = prefs();
            String value = sp == null ? null : sp.getString(key, null);
            // Stored value first, then the settings file, then the meta-data.
            return value != null ? value : super.get(key);
        }

        public void putStringData(String key, String value) {
            SharedPreferences sp = prefs();
            if (sp != null) {
                // apply writes to disk in the background, but later reads through
                // SharedPreferences see the new value at once.
                sp.edit().putString(key, value).apply();
            }
        }
    }

    public static class SecurityConfig {
        private final String securityLevel;

        SecurityConfig(String securityLevel) {
            this.securityLevel = securityLevel;
        }

        /**
         * "1": V3 encryption in Java, "2": native V3; anything else leaves V3 off.
         */
        public String getSecurityLevel() {
            return securityLevel;
        }
    }

    public static class FacebookConfig {
        private final int fbLoginType;

        FacebookConfig(int fbLoginType) {
            this.fbLoginType = fbLoginType;
        }

        /**
         * 2 means web login.
         */
        public int getFbLoginType() {
            return fbLoginType;
        }
    }

    public static class TwitterConfig {
        private final int twLoginType;

        TwitterConfig(int twLoginType) {
            this.twLoginType = twLoginType;
        }

        /**
         * 2 means web login.
         */
        public int getTwLoginType() {
            return twLoginType;
        }
    }

    public static class ConfigUserInformation {
        private final String appLanguage;

        ConfigUserInformation(String appLanguage) {
            this.appLanguage = appLanguage;
        }

        /**
         * The configured SDK language index as text ("1".."14"); not numeric means the device's.
         */
        public String getAppLanguage() {
            return appLanguage;
        }
    }
}
