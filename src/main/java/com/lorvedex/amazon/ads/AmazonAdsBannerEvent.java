/*
 * Bridges Amazon banner ads into the Google mediation custom-event banner interface. One 320x50
 * AdLayout is created lazily and kept in a field, so repeated requests reuse the same view until
 * destroy releases it and clears the field. Each request installs a new listener that turns Amazon
 * callbacks into mediation callbacks, then starts a load with default targeting options.
 */
package com.lorvedex.amazon.ads;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

public class AmazonAdsBannerEvent implements CustomEventBanner {

    private final static String TAG = "AmazonAdsBannerEvent";

    private AdLayout adLayout = null;

    /**
     * The view is built on the first call only; later calls return it even when a different
     * activity is passed. Its layout parameters stretch it across the width and pin it to the
     * bottom center of a FrameLayout parent.
     */
    private AdLayout getAdLayout(Activity activity) {
        if (adLayout == null) {
            adLayout = new AdLayout(activity, AdSize.SIZE_320x50);
            FrameLayout.LayoutParams layout =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            adLayout.setLayoutParams(layout);

        }
        return adLayout;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    @Override
    public void destroy() {
        // Clearing the field after destroying makes the next getAdLayout call build a new view
        // instead of returning a destroyed one.
        if (adLayout != null) {
            adLayout.destroy();
            adLayout = null;
        }
    }

    @Override
    public void requestBannerAd(final CustomEventBannerListener customEventBannerListener, final Activity activity, String label, final String serverParameter, final com.google.ads.AdSize adSize, MediationAdRequest mediationAdRequest, Object customEventExtras) {
        Log.d(TAG, "Ad request received with parameters" + label);
        final AdLayout adLayout = getAdLayout(activity);
        // The listener is replaced on every request, so only the mediation listener of the latest
        // request receives events.
        this.adLayout.setListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad, AdProperties adProperties) {
                Log.d(TAG, "Amazon ad loaded");
                // The AdLayout itself is handed over as the view that the mediation layer
                // displays.
                customEventBannerListener.onReceivedAd(adLayout);
            }

            @Override
            public void onAdDismissed(Ad ad) {
                Log.d(TAG, "Amazon ad dismissed");
            }

            @Override
            public void onAdExpanded(Ad ad) {
                // Expanding is reported as a click, and collapsing as the ad screen being
                // dismissed.
                customEventBannerListener.onClick();
            }

            @Override
            public void onAdCollapsed(Ad ad) {
                customEventBannerListener.onDismissScreen();
            }

            @Override
            public void onAdFailedToLoad(Ad ad, AdError adError) {
                Log.d(TAG, "Amazon ad failed to load with error:" + adError.getMessage());
                customEventBannerListener.onFailedToReceiveAd();
            }
        });
        AdTargetingOptions adOptions = new AdTargetingOptions();
        this.adLayout.loadAd(adOptions);
    }
}
