/*
 * Loads an Amazon banner and an Amazon interstitial through their AdMob custom-event adapters
 * inside the launcher activity. It shows and then dismisses the interstitial, and finally destroys
 * both adapters. Each adapter gets its own Printer, which turns every listener call into one
 * labelled line on standard output. The main looper is idled after each step because the callbacks
 * only arrive once the posted work runs.
 */
package com.lorvedex.amazon.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.lorvedex.android.dogwhistler.WhistleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Does AdMob mediation's part for the two Amazon adapters on the launcher activity, under
 * Robolectric, and prints what they report; an example, not a test (README).
 */
@RunWith(RobolectricTestRunner.class)
public class AdMediationExample {

  /** Prints each callback that an adapter reports to mediation. */
  private static class Printer implements CustomEventBannerListener, CustomEventInterstitialListener {
    /**
     * Prefix of every printed line, "banner" or "interstitial", so the output of the two adapters
     * can be told apart.
     */
    private final String name;

    Printer(String name) {
      this.name = name;
    }

    /**
     * This is the banner's form of the callback. The printed line names the view's class, such as
     * AdLayout, which AmazonAdsEventsTest expects the banner to be.
     */
    public void onReceivedAd(View view) {
      System.out.println(name + ": onReceivedAd(" + view.getClass().getSimpleName() + ")");
    }

    public void onReceivedAd() {
      System.out.println(name + ": onReceivedAd");
    }

    public void onClick() {
      System.out.println(name + ": onClick");
    }

    public void onFailedToReceiveAd() {
      System.out.println(name + ": onFailedToReceiveAd");
    }

    public void onPresentScreen() {
      System.out.println(name + ": onPresentScreen");
    }

    public void onDismissScreen() {
      System.out.println(name + ": onDismissScreen");
    }

    public void onLeaveApplication() {
      System.out.println(name + ": onLeaveApplication");
    }
  }

  @Test
  public void mediate() {
    // setup() takes the activity through create, start and resume, so the adapters get a live
    // activity to place their views in.
    final Activity activity = Robolectric.buildActivity(WhistleActivity.class).setup().get();
    final MediationAdRequest request = new MediationAdRequest(null, null, null, false, null);

    final AmazonAdsBannerEvent banner = new AmazonAdsBannerEvent();
    banner.requestBannerAd(new Printer("banner"), activity, "amazon-banner", "", AdSize.BANNER, request, null);
    final AmazonAdsInterstitialEvent interstitial = new AmazonAdsInterstitialEvent();
    interstitial.requestInterstitialAd(new Printer("interstitial"), activity, "amazon-interstitial", "", request, null);
    shadowOf(Looper.getMainLooper()).idle();

    interstitial.showInterstitial();
    shadowOf(Looper.getMainLooper()).idle();
    // Under Robolectric the shown interstitial is the latest AlertDialog, so dismissing it and
    // idling makes the adapter report onDismissScreen.
    ShadowAlertDialog.getLatestAlertDialog().dismiss();
    shadowOf(Looper.getMainLooper()).idle();

    banner.destroy();
    interstitial.destroy();
  }
}
