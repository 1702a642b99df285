/* Stand-in for Google Analytics' Tracker: each hit is logged with its tracking id, not sent. */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

  public static final String TAG = "GAv4";

  private final String trackingId;
  private boolean advertisingIdCollection;

  Tracker(String trackingId) {
    this.trackingId = trackingId;
  }

  public void enableAdvertisingIdCollection(boolean enabled) {
    advertisingIdCollection = enabled;
  }

  public void send(Map<String, String> params) {
    Log.i(TAG, "&tid=" + trackingId + " &ate=" + advertisingIdCollection + " " + params);
  }
}
