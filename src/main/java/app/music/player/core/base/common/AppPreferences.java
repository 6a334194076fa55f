/*
 * Lazily created singleton for boolean and long reads and writes on one named private preferences
 * file of the application. prefs() looks the file up through AppController on every call, so the
 * application instance must exist before any method runs.
 */
package app.music.player.core.base.common;

import android.content.Context;
import android.content.SharedPreferences;

import five.star.collection.music.player.folder.MitUtils.AdsGridServiceUtils.AppController;

/**
 * The app's own preferences, over the running application's SharedPreferences.
 */
public class AppPreferences {

    private static AppPreferences instance;

    /**
     * synchronized so that two threads making the first call at once cannot create two instances.
     */
    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return AppController.getInstance().getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
