/*
 * Part of the Amazon Mobile Ads stand-in. There is no ad network here: a load serves a blank ad
 * while the device has an active network and fails when it has none. Callbacks run on the main
 * thread.
 */
package com.amazon.device.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

final class AdLoader {

  private AdLoader() {
  }

  /** Reports onAdLoaded or onAdFailedToLoad on the main thread; returns whether it loaded. */
  static boolean load(Context context, final Ad ad, final AdListener listener) {
    final ConnectivityManager connectivity =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    final NetworkInfo network = connectivity.getActiveNetworkInfo();
    final boolean loaded = network != null && network.isConnected();
    post(new Runnable() {
      @Override
      public void run() {
        if (loaded) {
          listener.onAdLoaded(ad, new AdProperties());
        } else {
          listener.onAdFailedToLoad(ad, new AdError("No active network connection"));
        }
      }
    });
    return loaded;
  }

  static void post(Runnable runnable) {
    new Handler(Looper.getMainLooper()).post(runnable);
  }
}
