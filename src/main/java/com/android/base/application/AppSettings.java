package com.android.base.application;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's settings, read once from assets/settings.properties (env, hosts, channel and ids).
 */
public class AppSettings {
    private static AppSettings instance;
    private final Properties properties = new Properties();

    private AppSettings() {
        try (InputStream in = BaseApp.instance().getAssets().open("settings.properties")) {
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("assets/settings.properties is unreadable", e);
        }
    }

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    /**
     * The value of key, "" when the file has none.
     */
    public String get(String key) {
        return properties.getProperty(key, "");
    }

    public String getPkgId() {
        return get("pkgId");
    }

    public String getAppId() {
        return get("appId");
    }

    public String getWxAppId() {
        return get("wxAppId");
    }
}
