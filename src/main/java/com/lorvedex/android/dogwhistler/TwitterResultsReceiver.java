/*
 * Turns the tweet composer's upload result broadcast into an analytics event sent through the
 * application's shared tracker: successes are labelled with the tweet id, and any other action
 * counts as a failure.
 */
package com.lorvedex.android.dogwhistler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class TwitterResultsReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {

    final DogWhistlerApp app = (DogWhistlerApp) context.getApplicationContext();
    final Tracker tracker = app.getTracker();

    // Comparing from the constant side sends an intent with no action to the failure branch.
    if ( "com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction()) ) {
      // Bundle.getLong gives 0 when the extra is absent, so the label would then read "0".
      final Long tweetId = intent.getExtras().getLong("EXTRA_TWEET_ID");

      final HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
          .setCategory(app.getString(R.string.twitter_category))
          .setAction(app.getString(R.string.upload_complete))
          .setLabel(tweetId.toString());

      tracker.send(eventBuilder.build());

    } else {
      final Intent retryIntent = (Intent) intent.getExtras().getParcelable("EXTRA_RETRY_INTENT");
      final HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
          .setCategory(app.getString(R.string.twitter_category))
          .setAction(app.getString(R.string.upload_failure));

      tracker.send(eventBuilder.build());
    }

  }
}
