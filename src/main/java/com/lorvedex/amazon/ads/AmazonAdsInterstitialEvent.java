/*
 * Bridges Amazon interstitial ads into the Google mediation custom-event interstitial interface.
 * Each request builds a new InterstitialAd, wires its listener to forward load, expand and dismiss
 * events to the stored mediation listener, and starts loading; showInterstitial then displays what
 * was loaded.
 */
package com.lorvedex.amazon.ads;

import android.app.Activity;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.InterstitialAd;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

public class AmazonAdsInterstitialEvent implements CustomEventInterstitial {

    private InterstitialAd interstitialAd;
    private CustomEventInterstitialListener interstitialListener;

    @Override
    public void requestInterstitialAd(final CustomEventInterstitialListener customEventInterstitialListener,
                                      Activity activity, String label, String serverParameter,
                                      MediationAdRequest mediationAdRequest, Object customEventExtras) {
        // Kept in a field so the anonymous listener reports to the listener of the most recent
        // request.
        interstitialListener = customEventInterstitialListener;
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad, AdProperties adProperties) {
                interstitialListener.onReceivedAd();
            }

            @Override
            public void onAdFailedToLoad(Ad ad, AdError adError) {
                interstitialListener.onFailedToReceiveAd();
            }

            @Override
            public void onAdExpanded(Ad ad) {
                // Expansion means the ad is now on screen, so it maps to onPresentScreen; collapse
                // is ignored and dismissal is reported separately.
                interstitialListener.onPresentScreen();
            }

            @Override
            public void onAdCollapsed(Ad ad) {
            }

            @Override
            public void onAdDismissed(Ad ad) {
                interstitialListener.onDismissScreen();
            }

        });
        interstitialAd.loadAd();
    }

    @Override
    public void showInterstitial() {
        // Needs a prior requestInterstitialAd, since the field is null before the first request
        // and after destroy.
        interstitialAd.showAd();
    }

    @Override
    public void destroy() {
        interstitialAd = null;
    }
}
