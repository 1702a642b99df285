/*
 * Holds the app-wide name of a shared preferences file.
 */
package com.lorvedex.android.dogwhistler;

public class Constants {
// Shared Preferences
    public static final String PREF_FILE_NAME = "PrefFile";
}
