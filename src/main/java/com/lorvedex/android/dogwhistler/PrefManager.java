package com.lorvedex.android.dogwhistler;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the dogwhistler_prefs file and its first-launch flag.
 */
public class PrefManager {

    // Shared preferences file name
    private static final String PREF_NAME = "dogwhistler_prefs";

    private static final String FIRST_TIME = "first_time";

    Context context;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    public PrefManager(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }


    public boolean getFirstTimeLaunch() {
        // Defaults to true, so a fresh install reports a first launch until false is stored.
        return preferences.getBoolean(FIRST_TIME, true);
    }

    /**
     * Sets the Flag that the user has launched the app for the first time.
     * @param on
     */
    public void setFirstTimeLaunch(boolean on) {
        editor.putBoolean(FIRST_TIME, on);
        // apply writes to disk in the background, but getFirstTimeLaunch sees the new value at
        // once.
        editor.apply();
    }
}
