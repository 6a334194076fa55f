/*
 * Reads and writes single values in the app's default SharedPreferences, using the Context each
 * caller passes.
 */
package five.star.collection.music.player.folder.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsUtils {
    public static final String KEY_THEME_COLOR = "pref_theme_color";
    public static final String KEY_FIRST_OPEN_SPLASH = "pref_first_open_splash";
    public static void setStringPref(String key, String value, Context context){
        SharedPreferences sharedPref= PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        // apply() updates the in-memory values at once and writes to disk in the background, so an
        // immediate get already sees the new value.
        editor.apply();
    }

    public static boolean getBooleanPref(String key, Context context){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // A key never stored reads as false; a key stored with another type makes
        // SharedPreferences throw ClassCastException.
        return pref.getBoolean(key, false);
    }

    public static String getStringPref(String key, Context context){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as an empty string.
        return pref.getString(key, "");
    }

    public static void setIntPref(String key, int value, Context context){
        SharedPreferences sharedPref= PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int getIntPref(String key, Context context){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as 0.
        return pref.getInt(key, 0);
    }

    public static boolean setBooleanPref(String key, boolean value, Context context){
        SharedPreferences sharedPref= PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key, value);
        editor.apply();
        // Returns the value just written, so a call can sit inside a condition.
        return value;
    }

}
