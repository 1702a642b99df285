/*
 * Tests the Amazon banner and interstitial adapters as AdMob mediation would call them. Each test
 * runs on a fresh launcher activity with a fresh Heard listener. Heard records each callback name
 * in arrival order, so a test can compare the whole sequence as one string, and it keeps the last
 * banner view for layout checks. The main looper is idled after each step so that posted callbacks
 * arrive.
 */
package com.lorvedex.amazon.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdLayout;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.lorvedex.android.dogwhistler.WhistleActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AmazonAdsEventsTest {

  /** Hears what an adapter reports to mediation, as mediation's listener would. */
  private static class Heard implements CustomEventBannerListener, CustomEventInterstitialListener {
    /**
     * Both onReceivedAd overloads record the same name, so a sequence tells events apart by order,
     * not by adapter.
     */
    final List<String> events = new ArrayList<String>();
    View banner;

    public void onReceivedAd(View view) {
      banner = view;
      events.add("onReceivedAd");
    }

    public void onReceivedAd() {
      events.add("onReceivedAd");
    }

    public void onClick() {
      events.add("onClick");
    }

    public void onFailedToReceiveAd() {
      events.add("onFailedToReceiveAd");
    }

    public void onPresentScreen() {
      events.add("onPresentScreen");
    }

    public void onDismissScreen() {
      events.add("onDismissScreen");
    }

    public void onLeaveApplication() {
      events.add("onLeaveApplication");
    }
  }

  /**
   * Every argument is null or false, and this one request serves every call.
   */
  private static final MediationAdRequest REQUEST = new MediationAdRequest(null, null, null, false, null);

  private Activity activity;
  private Heard heard;

  @Before
  public void openActivity() {
    activity = Robolectric.buildActivity(WhistleActivity.class).setup().get();
    heard = new Heard();
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void goOffline() {
    // With no active network the adapters report failure, as withoutANetworkBothFail checks.
    shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
  }

  @Test
  public void bannerLoadsFullWidthAtTheBottomAndReportsClicks() {
    final AmazonAdsBannerEvent banner = new AmazonAdsBannerEvent();
    banner.requestBannerAd(heard, activity, "label", "", AdSize.BANNER, REQUEST, null);
    idle();
    assertTrue(heard.banner instanceof AdLayout);
    // The cast itself checks that the banner got FrameLayout parameters. Any other kind would
    // throw ClassCastException and fail the test.
    final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) heard.banner.getLayoutParams();
    assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width);
    assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);

    // The first click reports onClick and the second reports onDismissScreen, as the expected
    // sequence shows. Each click is idled so its callback lands before the next step.
    heard.banner.performClick();
    idle();
    heard.banner.performClick();
    idle();
    assertEquals("[onReceivedAd, onClick, onDismissScreen]", heard.events.toString());

    final View first = heard.banner;
    banner.destroy();
    banner.requestBannerAd(heard, activity, "label", "", AdSize.BANNER, REQUEST, null);
    idle();
    // After destroy, a new request must deliver a new AdLayout rather than the destroyed one.
    assertNotSame(first, heard.banner);
  }

  @Test
  public void interstitialLoadsShowsAndIsDismissed() {
    final AmazonAdsInterstitialEvent interstitial = new AmazonAdsInterstitialEvent();
    interstitial.requestInterstitialAd(heard, activity, "label", "", REQUEST, null);
    idle();
    interstitial.showInterstitial();
    idle();
    // Under Robolectric the shown interstitial is the latest AlertDialog.
    ShadowAlertDialog.getLatestAlertDialog().dismiss();
    idle();
    assertEquals("[onReceivedAd, onPresentScreen, onDismissScreen]", heard.events.toString());
  }

  @Test
  public void withoutANetworkBothFail() {
    goOffline();
    new AmazonAdsBannerEvent().requestBannerAd(heard, activity, "label", "", AdSize.BANNER, REQUEST, null);
    new AmazonAdsInterstitialEvent().requestInterstitialAd(heard, activity, "label", "", REQUEST, null);
    idle();
    // Expects two failures and nothing else. Since both entries read the same, the check does not
    // show which adapter failed first.
    assertEquals("[onFailedToReceiveAd, onFailedToReceiveAd]", heard.events.toString());
  }
}
