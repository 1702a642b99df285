/* Stand-in for Google Tag Manager's TagManager: the type only. */
package com.google.android.gms.tagmanager;

public class TagManager {
}
