/*
 * Singleton wrapper over one SharedPreferences file with typed getters and setters; initialize
 * must have run before any of them, because pref stays null until then.
 */
package selfie.celeb.epic;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide preferences, kept in their own SharedPreferences file. initialize runs at app start and
 * in receivers and services; every call hands back the same preferences of the application.
 */
public class AppPref {
    private static final String PREF_NAME = "pref_app";

    private static AppPref instance;

    private SharedPreferences pref;

    public static AppPref getInstance() {
        if (instance == null) {
            instance = new AppPref();
        }
        return instance;
    }

    public void initialize(Context context) {
        // The application context is used, so a passed-in Activity or Service is not kept; calling
        // again reopens the same file.
        pref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        // Missing keys read as false; the one-argument getInt reads missing keys as 0.
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return pref.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        // apply writes to disk in the background, while the new value is readable at once through
        // this same pref.
        pref.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return pref.getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        pref.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return pref.getLong(key, defValue);
    }

    public void setLong(String key, long value) {
        pref.edit().putLong(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return pref.getString(key, defValue);
    }

    public void setString(String key, String value) {
        pref.edit().putString(key, value).apply();
    }
}
