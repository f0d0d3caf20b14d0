package com.evrerel.android.commons.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evrerel.android.commons.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.EnumMap;
import java.util.Map;

/**
 * Holds one config per type. A type is registered with a ConfigModel (config class, local raw
 * resource, remote URL); the remote copy is preferred and the raw resource is the fallback.
 */
public class ConfigManager {

    private static final String TAG = "ConfigManager";
    private static final int TIMEOUT_MS = 10000;

    private static ConfigManager instance;

    private final Map<Constants.ConfigType, ConfigModel> models = new EnumMap<>(Constants.ConfigType.class);
    private final Map<Constants.ConfigType, BaseConfig> configs = new EnumMap<>(Constants.ConfigType.class);

    public static synchronized ConfigManager instance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /**
     * A null model clears the type, so getConfigOfType returns null for it.
     */
    public synchronized void addConfigModel(Constants.ConfigType type, ConfigModel model) {
        models.put(type, model);
        if (model == null) {
            configs.remove(type);
        }
    }

    public synchronized BaseConfig getConfigOfType(Constants.ConfigType type) {
        return configs.get(type);
    }

    private synchronized ConfigModel getConfigModel(Constants.ConfigType type) {
        return models.get(type);
    }

    private synchronized void setConfig(Constants.ConfigType type, ConfigModel model, BaseConfig config) {
        // A model replaced while the download ran makes this result stale.
        if (config != null && models.get(type) == model) {
            configs.put(type, config);
        }
    }

    /**
     * Downloads and parses the remote config on a worker thread. With waitForResult the caller
     * blocks until it is done (or times out), so a following loadLocalConfig only fills the gap.
     * A failed download keeps whatever config the type already has.
     */
    public void loadRemoteConfig(final Context context, final Constants.ConfigType type, boolean waitForResult) {
        final ConfigModel model = getConfigModel(type);
        if (model == null || TextUtils.isEmpty(model.remoteUrl)) {
            return;
        }
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = download(model.remoteUrl);
                    setConfig(type, model, BaseConfig.configFromJsonString(context, json, model.configClass));
                } catch (Exception e) {
                    Log.w(TAG, "Remote config " + type + " failed: " + e);
                }
            }
        }, "ConfigManager-" + type);
        worker.start();
        if (waitForResult) {
            try {
                worker.join(2L * TIMEOUT_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Parses the model's raw resource when the type has no config yet.
     */
    public void loadLocalConfig(Context context, Constants.ConfigType type) {
        ConfigModel model = getConfigModel(type);
        if (model == null || getConfigOfType(type) != null) {
            return;
        }
        String json = Utils.inputStreamToString(context.getResources().openRawResource(model.localResId));
        setConfig(type, model, BaseConfig.configFromJsonString(context, json, model.configClass));
    }

    private static String download(String remoteUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(remoteUrl).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + remoteUrl);
            }
            try (InputStream in = connection.getInputStream()) {
                return Utils.inputStreamToString(in);
            }
        } finally {
            connection.disconnect();
        }
    }

    public static class ConfigModel {
        private final Class<? extends BaseConfig> configClass;
        private final int localResId;
        private final String remoteUrl;

        public ConfigModel(Class<? extends BaseConfig> configClass, int localResId, String remoteUrl) {
            this.configClass = configClass;
            this.localResId = localResId;
            this.remoteUrl = remoteUrl;
        }
    }
}
