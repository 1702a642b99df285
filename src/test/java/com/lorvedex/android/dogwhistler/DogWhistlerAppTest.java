/*
 * Tests DogWhistlerApp's analytics. Tweet upload broadcasts must become events, which are read
 * back from the last log line under Tracker.TAG. The tracker and insights getters must each return
 * one object every time.
 */
package com.lorvedex.android.dogwhistler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.analytics.Tracker;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DogWhistlerAppTest {

  private static String lastHit() {
    final List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag(Tracker.TAG);
    // Throws IndexOutOfBoundsException when nothing was logged, since size() - 1 is then -1.
    return hits.get(hits.size() - 1).msg;
  }

  @Test
  public void tweetUploadResultsAreSentAsAnalyticsEvents() {
    final DogWhistlerApp app = (DogWhistlerApp) RuntimeEnvironment.getApplication();
    app.sendBroadcast(new Intent("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS")
        .putExtra("EXTRA_TWEET_ID", 1234567890123L));
    // The broadcast reaches the app's receiver only once the main looper is idled.
    shadowOf(Looper.getMainLooper()).idle();
    // On success the event has category Twitter, action Upload complete, and the tweet id as its
    // label.
    assertEquals("&tid=UA-00000000-1 &ate=true {&ea=Upload complete, &ec=Twitter, &el=1234567890123, &t=event}",
        lastHit());

    app.sendBroadcast(new Intent("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE")
        .putExtra("EXTRA_RETRY_INTENT", new Intent("retry")));
    shadowOf(Looper.getMainLooper()).idle();
    // A failure carries no label, and the retry intent is not logged.
    assertEquals("&tid=UA-00000000-1 &ate=true {&ea=Upload failure, &ec=Twitter, &t=event}", lastHit());
  }

  @Test
  public void analyticsClientsAreMadeOnce() {
    final DogWhistlerApp app = (DogWhistlerApp) RuntimeEnvironment.getApplication();
    assertSame(app.getTracker(), app.getTracker());
    assertSame(app.getInsights(), app.getInsights());
  }
}
