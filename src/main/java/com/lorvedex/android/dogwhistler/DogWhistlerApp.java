/*
 * Application subclass that prepares shared services for the app. attachBaseContext installs
 * MultiDex, onCreate starts Fabric with Crashlytics and Twitter configured from the key constants,
 * and the Google Analytics tracker and Amazon Insights client are created lazily on first request.
 * Both getters are synchronized, so concurrent first calls still create one instance each.
 */
package com.lorvedex.android.dogwhistler;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.amazon.insights.AmazonInsights;
import com.amazon.insights.InsightsCredentials;
import com.amazon.insights.InsightsOptions;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Fabric;

public class DogWhistlerApp  extends Application {

    private static final String PROPERTY_ID = "YOUR_GA_PROPERTY_ID";
    private static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
    private static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";
    private static final String AMAZON_PUBLIC_KEY = "YOUR_AMAZON_PUBLIC_KEY";
    private static final String AMAZON_PRIVATE_KEY = "YOUR_AMAZON_PRIVATE_KEY";

    private Tracker _tracker = null;
    private AmazonInsights _insights = null;

    private TagManager _tagManager;
    private ContainerHolder _containerHolder;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so classes in secondary dex files can load for the code
        // that follows.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);
        Fabric.with(this, new Crashlytics(), new Twitter(authConfig));
    }

    /**
     * Gets the tracker for the GA code
     * @return the lazily created tracker
     */
    synchronized Tracker getTracker() {
        // The tracker configuration comes from the default_tracker XML resource, and advertising
        // ID collection is turned on once, at creation.
        if (_tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            _tracker = analytics.newTracker(R.xml.default_tracker);
            _tracker.enableAdvertisingIdCollection(true);
        }
        return _tracker;
    }


    synchronized AmazonInsights getInsights() {
        if (_insights == null) {
            // Credentials come from the public and private key constants and are read only on the
            // first call.
            InsightsCredentials cred = AmazonInsights.newCredentials(AMAZON_PUBLIC_KEY, AMAZON_PRIVATE_KEY);
            InsightsOptions optn = AmazonInsights.newOptions(true, true);

            // Insights is initialized with the application Context
            _insights = AmazonInsights.newInstance(cred, this, optn);
        }
        return _insights;
    }
}
