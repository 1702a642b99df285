/*
 * Stand-in for Amazon Mobile Ads' InterstitialAd. showAd() shows a loaded ad as a plain dialog and
 * reports onAdExpanded; dismissing the dialog reports onAdDismissed.
 */
package com.amazon.device.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class InterstitialAd implements Ad {

  private final Activity activity;
  private AdListener listener;
  private boolean loaded;

  public InterstitialAd(Activity activity) {
    this.activity = activity;
  }

  public void setListener(AdListener listener) {
    this.listener = listener;
  }

  public boolean loadAd() {
    loaded = AdLoader.load(activity, this, listener);
    return loaded;
  }

  public boolean showAd() {
    if (!loaded) {
      return false;
    }
    loaded = false;
    // The ad appears as an AlertDialog over the activity given to the constructor, unlike the real
    // SDK, which opens its own full-screen ad activity.
    new AlertDialog.Builder(activity)
        .setMessage("Advertisement")
        .setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            listener.onAdDismissed(InterstitialAd.this);
          }
        })
        .show();
    AdLoader.post(new Runnable() {
      @Override
      public void run() {
        listener.onAdExpanded(InterstitialAd.this);
      }
    });
    return true;
  }
}
